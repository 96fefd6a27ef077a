package app.codeless.config.db;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class ViewUtils {

    static {
        Pattern.compile("\\[(\\d)\\]");
    }

    public static boolean isViewVisible(@NonNull View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }

        // Calls the hidden View.isVisibleToUser through reflection; if that fails, a view that is
        // VISIBLE counts as visible.
        try {
            Class viewClass = Class.forName("android.view.View");
            Method method = viewClass.getDeclaredMethod("isVisibleToUser");
            method.setAccessible(true);
            return (Boolean) method.invoke(view);
        } catch (Throwable e) {
            return true;
        }
    }

    public static boolean isViewClickable(@Nullable View view) {
        if (view == null) {
            return false;
        }

        if (!view.isEnabled()) {
            return false;
        }

        // Items inside an AdapterView are clickable only when the adapter has an item click
        // listener, whatever the view's own flags say.
        ViewParent parent = view.getParent();
        if (parent instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) parent;
            boolean itemClickable = null != adapterView.getOnItemClickListener();
            return itemClickable;
        }

        if (view instanceof CompoundButton) {
            // A RadioButton inside a RadioGroup reports the group's listener, because that is
            // where the checked-change listener is usually set.
            if (parent instanceof RadioGroup && view instanceof RadioButton) {
                return hasCheckedListener((View) parent);
            }
            return hasCheckedListener(view);
        }

        // hasOnClickListeners exists from API 15 onward; older versions fall back to the clickable
        // flag alone.
        if (InputValidator.isSdkAtLeast(15)) {
            boolean clickable = view.isClickable();
            boolean hasClickListener = false;
            if (clickable) {
                hasClickListener = view.hasOnClickListeners();
            }
            return hasClickListener;
        }
        return view.isClickable();
    }

    public static String getViewText(@NonNull View view) {
        final CharSequence temp;

        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            int inputType = editText.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);

            // These password input types, whatever flags they carry, give an empty string, which is
            // returned as null below, so their contents are never read.
            if ((inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
                    || (inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD))
                    || (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD))
                    || (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD))) {
                temp = "";
            } else {
                temp = editText.getText();
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            temp = textView.getText();
        } else {
            temp = view.getContentDescription();
        }

        // Empty or null text is normalised to null.
        return TextUtils.isEmpty(temp) ? null : temp.toString();
    }

    public static boolean isListLike(@NonNull View view) {
        return (view instanceof ListView) || (LibraryPresence.getHasRecyclerView() && (view instanceof RecyclerView))
                || (LibraryPresence.getHasRecyclerViewCheck() && (view instanceof RecyclerView));
    }

    public static boolean isWebView(@NonNull View view) {
        return view instanceof WebView;
    }

    public static boolean hasCheckedListener(View view) {
        try {
            Class<?> class_;
            if (view == null) {
                return false;
            }

            // walk up to the framework class that declares the checked-change listener
            for (class_ = view.getClass(); class_ != null
                    && !View.class.getName().equals(class_.getName())
                    && !CompoundButton.class.getName().equals(class_.getName())
                    && !RadioGroup.class.getName().equals(class_.getName())
                    ; class_ = class_.getSuperclass()) {
            }

            // If the walk reached View, or the superclass chain ran out, no such field exists; the
            // resulting exception, or a null class, is caught and gives false.
            final Field field = class_.getDeclaredField("mOnCheckedChangeListener");
            field.setAccessible(true);
            Object listener = field.get(view);
            return listener != null;
        } catch (Throwable ignored) {
        }

        return false;
    }

}
