/*
 * Provides one shared progress dialog for the screens: getInstance lazily creates a single
 * instance, ShowProgressbar builds and shows a new dialog with a message and an animated image
 * loaded by Glide, and dismiss closes it.
 */
package isdo.cashlessatm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class Progressbar {
    public static Progressbar instance;
    public Dialog m_Dialog;
    private ImageView m_ProgressBar;
    private static Context context;
    private static String msg;
    public Progressbar(Context Contxt,String message) {
        this.context = Contxt;
    }

    public static Progressbar getInstance()
    {
        if (instance == null)
            instance = new Progressbar(context, msg);
        return instance;
    }

    /**
     * Each call replaces m_Dialog, so dismiss reaches only the most recently shown dialog; a
     * dialog shown earlier is no longer referenced.
     */
    public void ShowProgressbar(Context Contxt,String message)
    {
        m_Dialog = new Dialog(Contxt);
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        m_Dialog.setContentView(R.layout.progressbar);
        m_ProgressBar = m_Dialog.findViewById(R.id.progress);
        TextView tv = m_Dialog.findViewById(R.id.msg);
        tv.setText(message);
        Glide.with(Contxt).load(R.drawable.progress).diskCacheStrategy(DiskCacheStrategy.NONE).into(m_ProgressBar);
        m_ProgressBar.setVisibility(View.VISIBLE);
        // Neither the back key nor an outside touch closes it, so a caller must always follow with
        // dismiss.
        m_Dialog.setCancelable(false);
        m_Dialog.setCanceledOnTouchOutside(false);
        m_Dialog.show();
    }

    public void dismiss() {
        if (m_Dialog != null && m_Dialog.isShowing()) {
            m_Dialog.dismiss();
        }
    }

}
