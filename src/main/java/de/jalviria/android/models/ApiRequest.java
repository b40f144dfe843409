/*
 * Builds the address for one backend call by mapping each ApiRequestCode to an endpoint name and
 * appending it to a base URL. The map is filled anew in every constructor, and the base is read on
 * every getRequestUrl call. The system property "kyo.api.url" wins over Constants.KYO_API_URL, so
 * a property set after construction still takes effect.
 */
package de.jalviria.android.models;

import de.jalviria.android.Utils.ApiRequestCode;
import de.jalviria.android.Utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {
    private ApiRequestCode code;
    /**
     * Several codes share an endpoint: LOGIN and GET_USER both map to "getUser", and
     * UPDATE_SUBSCRIPTION and UPDATE_USER both map to "updateUserData".
     */
    private Map<ApiRequestCode, String> requestUrlCollection = new HashMap<>();

    public ApiRequest(ApiRequestCode code) {
        this.code = code;

        this.requestUrlCollection.put(ApiRequestCode.NEWSLETTER_SIGNUP, "subscribeToNewsletter");
        this.requestUrlCollection.put(ApiRequestCode.UPDATE_SUBSCRIPTION, "updateUserData");

        this.requestUrlCollection.put(ApiRequestCode.GET_USER, "getUser");
        this.requestUrlCollection.put(ApiRequestCode.LOGIN, "getUser");
        this.requestUrlCollection.put(ApiRequestCode.PASS_RESET, "passwordReset");
        this.requestUrlCollection.put(ApiRequestCode.GET_ALL_USERS, "getAllUserData");
        this.requestUrlCollection.put(ApiRequestCode.CREATE_USER, "createUser");
        this.requestUrlCollection.put(ApiRequestCode.UPDATE_USER, "updateUserData");
        this.requestUrlCollection.put(ApiRequestCode.DELETE_USER, "deleteUser");
        this.requestUrlCollection.put(ApiRequestCode.NEW_VERIFICATION, "resendVerification");

        this.requestUrlCollection.put(ApiRequestCode.NEW_ANALYTICS, "updateAnalyticsEntry");

        this.requestUrlCollection.put(ApiRequestCode.GET_PURCHASES, "getUserPurchases");
        this.requestUrlCollection.put(ApiRequestCode.GET_ALL_PURCHASES, "getAllPurchaseData");
        this.requestUrlCollection.put(ApiRequestCode.NEW_PURCHASE, "newPurchase");

        this.requestUrlCollection.put(ApiRequestCode.GET_TICKETS, "getSupportTickets");
        this.requestUrlCollection.put(ApiRequestCode.NEW_TICKET, "newSupportTicket");

        this.requestUrlCollection.put(ApiRequestCode.EMPTY_DATABASE, "emptyDatabase");


    }

    public String getRequestUrl() {
        // Plain string concatenation with no separator added, so the base must already end with
        // what the endpoint name needs. A code with no map entry appends the text "null".
        return System.getProperty("kyo.api.url", Constants.KYO_API_URL) + this.requestUrlCollection.get(code);
    }

    /**
     * Keeps requests that share an endpoint, such as LOGIN and GET_USER, apart for whoever handles
     * the response.
     */
    public ApiRequestCode getRequestCode() {
        return code;
    }

}
