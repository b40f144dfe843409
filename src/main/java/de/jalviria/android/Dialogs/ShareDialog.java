package de.jalviria.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import de.jalviria.android.Adapters.ShareListAdapter;
import de.jalviria.android.R;
import de.jalviria.android.models.Shareitem;

import java.util.ArrayList;
import java.util.List;

/****************************************************
 *
 * Liste von Share-Möglichkeiten
 * Genutzte Apps wird icon angezeigt
 *
 ***************************************************/
public class ShareDialog extends Dialog implements
        android.view.View.OnClickListener,AdapterView.OnItemClickListener {


    /**
     * Host activity. It must implement OnDialogInteractionListener because onCreate casts it. It
     * is also used for resources and the PackageManager.
     */
    public Activity c; //aufrufende Activity

    //Share-Apps und etwaige Umleitung
    private List<Shareitem> shareitems; //Liste aller Items
    ListView lvShareitems; //ListView

    //interface um Daten an Activity zu schicken
   private OnDialogInteractionListener mListener;

    public ShareDialog(Activity a) {
        super(a);
        c = a;

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position indexes shareitems directly. This holds because the adapter was built on this
        // same list.
        mListener.shareSelected(shareitems.get(position));
        Log.d("Kyo",shareitems.get(position).getName());
        cancel();

    }

    /**
     * Erzeugen des Dialogs
     * - Liste mit verwendeten Apps
     * -> Wenn App nicht vorhanden wird diese nicht angezeigt
     *
     * -> Aufstellen der APPs aus mehreren listen
     * -> nach prüfung der installierten werden diese zu shareitems hinzugefügt
     * --> sonst werden diese komplett ignoriert
     *
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        mListener=(OnDialogInteractionListener)c;

        //logos
        Drawable dbackgroundLogoFacebook = c.getResources().getDrawable(R.drawable.social_fb);
        Drawable dbackgroundLogoPinterest = c.getResources().getDrawable(R.drawable.social_pi);
        Drawable dbackgroundLogoSnapchat = c.getResources().getDrawable(R.drawable.social_sc);
        Drawable dbackgroundLogoInstagram = c.getResources().getDrawable(R.drawable.social_ig);
        Drawable dbackgroundLogoTwitter = c.getResources().getDrawable(R.drawable.social_tw);
        Drawable dbackgroundLogoWhatsapp = c.getResources().getDrawable(R.drawable.social_wa);
        Drawable dbackgroundLogoOther = c.getResources().getDrawable(R.drawable.social_ot);

        shareitems = new ArrayList<>();

        List<Shareitem> sharetemplates = new ArrayList<>();

        // Candidates only. Each is kept only if the package from getApp() is installed.
        sharetemplates.add(new Shareitem(0,"Facebook", dbackgroundLogoFacebook,"com.facebook.katana",1));
        sharetemplates.add(new Shareitem(1,"Instagram", dbackgroundLogoInstagram,"com.instagram.android",1));
        sharetemplates.add(new Shareitem(2,"Twitter", dbackgroundLogoTwitter,"com.twitter",1));
        sharetemplates.add(new Shareitem(3,"Snapchat", dbackgroundLogoSnapchat,"com.snapchat.android",0));
        sharetemplates.add(new Shareitem(4,"Whatsapp", dbackgroundLogoWhatsapp,"com.whatsapp",1));
        sharetemplates.add(new Shareitem(5,"Pinterest", dbackgroundLogoPinterest,"com.pinterest",0));

        // Template order is kept, but missing apps leave no gap. List positions therefore differ
        // from the first constructor argument: if the second template's app is missing, the third
        // template sits at position 1.
        for (Shareitem shareitem: sharetemplates) {
            if (appInstalled(shareitem.getApp())) { //wenn App instaliert
                shareitems.add(shareitem);
            }

        }

        //sonstige Shareitems hinzufügen
        shareitems.add(new Shareitem(10, c.getResources().getString(R.string.more), dbackgroundLogoOther,null,1));


        //ListView erstellen
        lvShareitems = findViewById(R.id.lvShareitems);

        //erstellen der Liste mit Shareitems
        ShareListAdapter shareitemListAdapter = new ShareListAdapter(c, R.layout.listitem_share, shareitems);
        // Shown even when no candidate app is installed. The list then holds only the final
        // catch-all entry.
        lvShareitems.setVisibility(View.VISIBLE);
        lvShareitems.setAdapter(shareitemListAdapter);
        lvShareitems.setOnItemClickListener(this);

        mListener=(OnDialogInteractionListener)c;

    }

    @Override
    public void onClick(View v) {

    }

    /**
     *
     * @param uri : String Package der APP
     * @return true-wenn gefunden & installiert
     * return false-wenn nicht gefunden
     */
    private boolean appInstalled(String uri) {
        // Looks the package up by name. The returned info is discarded, so GET_ACTIVITIES has no
        // effect on the result.
        PackageManager pm = c.getPackageManager();
        // Starts true and flips only on NameNotFoundException, which is the sole signal that the
        // package is absent.
        boolean app_installed = true;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Interface zum Übermittlen der gewählten Share-Option
     */

    public interface OnDialogInteractionListener {
        void shareSelected(Shareitem shareitem);
    }


}
