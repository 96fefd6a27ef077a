/*
 * Shows VIP feature cards as a swipeable banner built on the youth Banner library. initData fills
 * four PrivilegeModel entries, each with an image resource, a description and a title, and
 * installs the Adapter. The Adapter inflates one item layout per page and hands each model to its
 * Holder, which loads the image with Glide and sets both texts. refreshData uses mAdapter, so it
 * must only be called after initData.
 */
package com.multi.type.rcd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.multi.type.rcd.R;
import com.multi.type.rcd.loginAndVip.model.PrivilegeModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP特权详情View
 *
 */
public class VipPrivilegeDetailsView extends Banner<PrivilegeModel, VipPrivilegeDetailsView.Adapter> {
    private Adapter mAdapter;

    public VipPrivilegeDetailsView(Context context) {
        super(context);
    }

    public VipPrivilegeDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VipPrivilegeDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Auto-looping is off, so pages change only when the user swipes, and setBannerGalleryEffect
     * gives the gallery-style paged look.
     */
    public void initData() {
        isAutoLoop(false);
        setBannerGalleryEffect(0, 0, 8, 0.8f);

        List<PrivilegeModel> datas = new ArrayList<>();
        // The first argument is the image resource ID passed to ImageLoader.
        datas.add(new PrivilegeModel(R.mipmap.icon_vip_privilege_text, "录音转文字功能广泛应用于商务会议、学术研讨、采访、课堂笔记、远程教育、法律取证、社交媒体和口译服务等领域，能确保内容完整、准确记录，省去繁琐整理过程，提高工作效率。", "录音转文字"));
        datas.add(new PrivilegeModel(R.mipmap.icon_vip_privilege_crop, "音频裁剪功能在音乐制作、音频修复、音频提取、语音合成、语音识别和音频编辑等领域具有广泛应用。通过对音频进行剪切、拼接、混音等操作，可以制作出独特而富有创意的音乐作品，同时还能修复和提取音频，提高语音识别准确性和效率，满足专业音频编辑需求。", "音频裁剪"));
        datas.add(new PrivilegeModel(R.mipmap.icon_vip_privilege_extract, "音频提取功能在音频编辑、音频修复、音乐制作、语言学习、视频转音频和特定应用场景中都有广泛应用。它可以帮助专业人员提取高质量音频，进行进一步的编辑和制作，同时还能修复和改进有问题的音频，满足各种创意和制作需求。", "提取音频"));
        datas.add(new PrivilegeModel(R.mipmap.icon_vip_privilege_denoise, "音频降噪技术在语音识别、音频修复、录音室应用、游戏开发和视频编辑等领域具有广泛应用。它可以减少噪音对识别准确性的影响，提高语音识别的准确性；修复老旧或质量较差的音频文件，提高音频质量；消除录音时环境噪音，提高录音质量；消除游戏声音中的噪音，提高游戏声音的清晰度和真实感；以及去除视频中背景噪音，提高视频的音质和观感。", "音频降噪"));
        // The false argument turns off the banner's infinite looping. mAdapter is kept so that
        // refreshData can notify it.
        setAdapter(mAdapter = new Adapter(this, datas), false);
    }

    /**
     * Rebinds the page at position and its two neighbors. For position 0, start is clamped to 0
     * and items 0 to 2 refresh; for position 2, items 1 to 3 refresh.
     */
    public void refreshData(int position) {
        int start = Math.max(0, position - 1);
        mAdapter.notifyItemRangeChanged(start, 3);
    }

    static public class Adapter extends BannerAdapter<PrivilegeModel, Adapter.Holder> {
        private final VipPrivilegeDetailsView mBannerView;

        public Adapter(VipPrivilegeDetailsView bannerView, List<PrivilegeModel> mDatas) {
            super(mDatas);
            mBannerView = bannerView;
        }

        /**
         * position and size are not needed because all the content comes from the model.
         */
        @Override
        public void onBindView(Holder holder, PrivilegeModel data, int position, int size) {
            holder.onBindView(data);
        }

        @Override
        public Holder onCreateHolder(ViewGroup parent, int viewType) {
            // The layout must contain views with ids image,
            // tv_title and tv_content, or the Holder fields below are null.
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.login_item_vip_privilege_details, parent, false));
        }

        static public class Holder extends RecyclerView.ViewHolder {
            private final QMUIRadiusImageView2 imageView2;
            private final TextView tvTitle;
            private final TextView tvContent;

            /**
             * Views are looked up once per inflated page, so each bind only sets content.
             */
            public Holder(View view) {
                super(view);
                imageView2 = view.findViewById(R.id.image);
                tvTitle = view.findViewById(R.id.tv_title);
                tvContent = view.findViewById(R.id.tv_content);
            }

            public void onBindView(PrivilegeModel data) {
                // The image is loaded by resource id with the image view's own context and
                // center-cropped to fill the view.
                Glide
                        .with(imageView2.getContext())
                        .load(data.getImageRes())
                        .centerCrop()
                        .into(imageView2);
                tvTitle.setText(data.getTitle());
                tvContent.setText(data.getContent());
            }
        }
    }
}
