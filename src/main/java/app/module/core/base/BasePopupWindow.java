/*
 * Base popup that inflates a data-binding layout in its constructor and positions itself with
 * drop-down offsets computed from the measured sizes of the anchor and the content. The
 * constructor calls initView, which sets the content, focus, background and default size and wires
 * the view with id getDarkViewId to dismiss; subclasses must therefore answer getLayoutId and
 * getDarkViewId before their own constructor body has run. The size mode chosen by setFullScreen,
 * setNoScreen or setWrapScreen decides whether showAsDropDown(View) recomputes the height. When
 * mShowPopCenter is set, dismiss puts the activity window alpha back to 1 after backgroundAlpha
 * changed it.
 */
package app.module.core.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.multi.type.rcd.R;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class BasePopupWindow<T extends ViewDataBinding> extends PopupWindow {
    public View contentView;
    public Context context;
    /**
     * Read only in dismiss: when true, the host window alpha is reset to 1.
     */
    public boolean mShowPopCenter=false;//是否是居中显示，居中时显示蒙层的半透明效果
    /**
     * Created lazily by addOnChildClickViews and stays null until that method runs.
     */
    private ArrayList<Integer> mOnClickViewsId;
    /**
     * The constructor reaches setNoScreen, so this starts true; only setWrapScreen clears it.
     */
    private boolean fullScreenMode=false;
    public T mBinding;

    public abstract int getLayoutId();
    //点击后关闭弹窗的View
    public abstract int getDarkViewId();
    /**
     * Hook called from initView during construction, after the background is set; the default does
     * nothing.
     */
    public void initAnimStyle(Context context){
    };

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * 关闭
     * @param layout
     */
    private void dismissOnClick(View layout){
        dismiss();
    }
    public void initView() {
        // Inflated with no parent; mBinding and contentView share the same root view.
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), getLayoutId(), null, false);
        contentView=mBinding.getRoot();
        setContentView(contentView);
        setFocusable(true);//获取焦点，其他视图失去焦点  会自动隐藏
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(2131034423)));
        initAnimStyle(context);
        // When the layout has no view with that id, no dismiss listener is attached.
        View viewById = contentView.findViewById(getDarkViewId());
        if(viewById!=null){
            viewById.setOnClickListener(this::dismissOnClick);
        }
        // Applied last, so every instance starts at match-parent width and wrap-content height
        // until a caller changes it.
        setNoScreen();
    }

    public void backgroundAlpha(float bgAlpha) {
        // Only an Activity context has a window to change; with any other context the call does
        // nothing.
        if (context instanceof Activity) {
            //设置透明度
            Window window = ((Activity)context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = bgAlpha;
            window.setAttributes(lp);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mShowPopCenter) {
            backgroundAlpha(1f);
        }
    }
    //设置底部按钮的下滑效果，
    public void setAnimStyleDown(Context context,View view) {
        Animation mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.popup_show_down);
        mHiddenAction.setFillAfter(true);
        view.startAnimation(mHiddenAction);
    }

    //设置集中点击响应的View;
    public void addOnChildClickViews(Integer... ids){
        if(mOnClickViewsId==null){
            mOnClickViewsId=new ArrayList<>();
        }
        // Ids accumulate across calls, and duplicates are kept and simply get the same listener
        // again.
        mOnClickViewsId.addAll(Arrays.asList(ids));
    }
    //统一设置子View的点击回调
    private View.OnClickListener onChildClickListener;
    /**
     * Must follow addOnChildClickViews: with no ids added mOnClickViewsId is null and the loop
     * throws, and each id must exist in contentView.
     */
    public void setOnChildClickListener(View.OnClickListener onClickListener){
        onChildClickListener=onClickListener;
        for (int id:mOnClickViewsId){
            contentView.findViewById(id).setOnClickListener(onChildClickListener);
        }
    }
    //把弹窗设置成全屏
    public void setFullScreen(){
        fullScreenMode=true;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

    }
    //宽度铺满，高度根据内容
    public void setNoScreen(){
        fullScreenMode=true;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

    }
    //把弹窗设置成根据内容展开
    public void setWrapScreen(){
        fullScreenMode=false;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    // 在某个View下方，弹窗右边对齐View的中间
    public void showAsDownCenter(View parentView){
        int w1=parentView.getMeasuredWidth();
        int w2=getContentViewWidth();
        // Puts the popup's right edge at the anchor's middle; anchor 300 and popup 100 give xoff
        // 50, so the popup spans 50 to 150.
        int x= w1/2 - w2;
        debug("w1="+w1);
        debug("w2="+w2);
        debug("xoff="+x);
        showAsDropDown(parentView, x, 0);
    }

    //根据指定宽度跟随显示
    public void showAsDropDownByWidth(View parentView,int w){
        setWidth(w);
        showAsDropDown(parentView);
    }
    //跟随指定View，居中显示，宽度使用之前设置的，未设置时使用根据内容
    public void showAsDropDownInCenter(View parentView){
        showAsDropDownInCenterFixWidth(parentView,null);
    }
    //根据popWindow居中显示
    //Xoff = (AnchorW - popW)/2
    public void showAsDropDownInCenterFixWidth(View parentView,Integer fixWidth){
        if(fixWidth!=null){
            setWidth(fixWidth);
        }
        int x1;
        if(fixWidth!=null){
            x1 =fixWidth;
        }else{
            View contentView = getContentView();
            contentView.measure(0,0);
            x1 =contentView.getMeasuredWidth();
        }
        debug("x1="+x1);
        int x=parentView.getMeasuredWidth();
        debug("x="+x);
        x=(x-x1)/2;
        showAsDropDown(parentView, x, 0);
    }

    //跟随指定View，与之宽度对齐显示,宽度为传入的宽
    public void showAsDropDownSameWidth(View parentView){
        // Uses the anchor's measured width, so the anchor must already be laid out; an unmeasured
        // anchor yields width 0.
        int x=parentView.getMeasuredWidth();
        debug("anchor width = "+x);
        showAsDropDownByWidth(parentView,x);//使用当前宽度作为显示的宽度
    }

    // 在某个View下的右边，自适应宽度，向上弹出
    //x为view的宽度 - pop的宽度
    public void showAsUpRight(View parentView){
        int w1=parentView.getMeasuredWidth();
        int w2=getContentViewWidth();
        int x= w1 - w2;

        debug("w1="+w1);
        debug("w2="+w2);
        debug("xoff="+x);

        int h2=getContentViewHeight();
        int h1 =parentView.getMeasuredHeight();
        // A drop-down starts below the anchor, so subtracting anchor height and popup height puts
        // the popup's bottom at the anchor's top; h1 40 and h2 120 give yoff -160.
        int y =- (h1+h2);
        debug("h1="+h1);
        debug("h2="+h2);
        debug("yoff="+y);
        showAsDropDown(parentView, x, y);
    }

    // 在某个View下的中间，向上弹出
    public void showAsUpRightCenter(View parentView){
        showAsUpRightCenter(parentView,0);
    }
    /**
     * Same vertical placement as showAsUpRight, but x uses half the anchor width so the popup's
     * right edge sits at the anchor's centre; yExtra is added to yoff, with positive values moving
     * it down.
     */
    public void showAsUpRightCenter(View parentView,int yExtra){
        int w1=parentView.getMeasuredWidth();
        w1 = w1/2;
        int w2=getContentViewWidth();
        int x= w1 - w2;
        debug("w1="+w1);
        debug("w2="+w2);
        debug("xoff="+x);
        int h2=getContentViewHeight();
        int h1 =parentView.getMeasuredHeight();
        int y =- (h1+h2);
        debug("h1="+h1);
        debug("h2="+h2);
        debug("yoff="+y);
        showAsDropDown(parentView, x, y+yExtra);
    }

    public void showAsDropDownAlignRight(View parentView){
        View contentView = getContentView();
        // Measured every time, unlike getContentViewWidth, which reuses an earlier measurement
        // when one exists.
        contentView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        int w= contentView.getMeasuredWidth();
        int xOff=parentView.getMeasuredWidth()-w;
        showAsDropDown(parentView,xOff,0);

    }

    // 根据指定view，xy，设置指定width的popWindow
    public void showAsDropDownAlignXY(View parentView,View mAlignView,int width){
        setWidth(width);
        int[] loc1 = new int[2];
        mAlignView.getLocationInWindow(loc1);
        int[] loc2 = new int[2];
        parentView.getLocationInWindow(loc2);
        // Both locations are window-relative, so the difference is mAlignView's left edge measured
        // from the anchor's left edge.
        int x= loc1[0] - loc2[0];
        showAsDropDown(parentView,x,0);

    }

    /**
     * Every offset-based helper here goes through this override, which only logs the offsets
     * before delegating.
     */
    @Override//x,y弹出。
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        debug("xoff="+xoff);
        debug("yoff="+yoff);
        super.showAsDropDown(anchor, xoff, yoff );
    }

    /**
     * 全屏模式下，高度设为锚点下方的可见区域高度
     */
    @Override
    public void showAsDropDown(View anchor) {
        // The height is recomputed only on API 24 and above and only while fullScreenMode is true;
        // otherwise the height set earlier is used.
        if (Build.VERSION.SDK_INT >= 24 && anchor != null && fullScreenMode) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            Activity activity = (Activity) anchor.getContext();
            Rect rect2 = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect2);
            // Height becomes the decor's visible height minus the anchor's bottom; this
            // assumes the anchor's context is an Activity, otherwise the cast throws.
            setHeight(rect2.height() - rect.bottom);
        }
        super.showAsDropDown(anchor);
    }


    public int getContentViewWidth() {
        View contentView = this.getContentView();
        int width = contentView.getMeasuredWidth();
        // A width of 0 or less means no measurement yet, so the view is measured unspecified on
        // demand; an already measured view keeps its earlier size.
        if (width <= 0) {
            contentView.measure(0,0);
            width = contentView.getMeasuredWidth();
        }
        return width;
    }

    public int getContentViewHeight() {
        View contentView = this.getContentView();
        int height = contentView.getMeasuredHeight();
        if (height <= 0) {
            contentView.measure(0,0);
            height = contentView.getMeasuredHeight();
        }
        return height;
    }


    public void debug(String s) {
        Log.d("testZ",s);
    }
    /**
     * Shows at the bottom of the window that activityView belongs to, with zero offsets, ignoring
     * where activityView itself sits.
     */
    public void showAtAnchorBottom(View activityView) {

        super.showAtLocation(activityView, Gravity.BOTTOM, 0, 0);

    }
}
