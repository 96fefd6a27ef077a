/*
 * Shows a short, centered Toast whose view is inflated from a custom layout holding an icon and a
 * line of text. Each static helper builds a fresh instance on the context from App.getInstance(),
 * then calls initView, setIcon, setMessage and show in that order. initView must run before any
 * setter or show, because toast, textView and imageView stay null until it fills them, and a
 * setter called earlier throws NullPointerException.
 */
package app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.multi.type.rcd.App;
import com.multi.type.rcd.R;

public class CustomToast {

    public Toast toast = null;
    public Context context;
    public TextView textView;
    public ImageView imageView;

    public CustomToast(Context context) {
        this.context = context;
    }

    public static void showSmile(String title){
        CustomToast mToast = new CustomToast(App.getInstance());
        mToast.initView();
        mToast.setIcon(R.mipmap.icon_toast_smail);
        mToast.setMessage(title);
        mToast.show();
    }


    public static void selectedLanguage(String title){
        CustomToast mToast = new CustomToast(App.getInstance());
        mToast.initView();
        mToast.setIcon(R.mipmap.selected_language);
        mToast.setMessage(title);
        mToast.show();
    }

    public void setGravity(int gravity) {
        toast.setGravity(gravity, 0, 0);
    }

    public void setMessage(String msg) {
        textView.setText(msg);
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    /**
     * The null check makes a second call keep the first view and settings instead of inflating
     * again.
     */
    public void initView() {
        if (toast == null) {
            toast = new Toast(context);
            View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null, false);
            textView = view.findViewById(R.id.tv_toast_hint);
            imageView = view.findViewById(R.id.img_toast);
            toast.setView(view);
            setGravity(Gravity.CENTER);
            setDuration(Toast.LENGTH_SHORT);
        }
    }

    public void show() {
        toast.show();
    }

    public void setIcon(int smail) {
        imageView.setImageResource(smail);
    }
}
