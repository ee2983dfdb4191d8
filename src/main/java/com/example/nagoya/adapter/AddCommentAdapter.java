/*
 * Builds one row per ordered item on the comment page, showing the product image and name, any
 * shop reply, images from an earlier comment and, for items still on sale, an editable evaluation
 * box with a grid of picked photos. Typed text is written back into the item through setEvaluate.
 * Tapping the grid's add cell asks for camera and storage permission and then opens a photo picker
 * on the hosting AddCommentActivity. Tapping a picked photo opens a preview for result. Each photo
 * tap first stores its row in selectedPosition, and each bind detaches the previous bind's
 * listeners before new text is set.
 */
package com.example.nagoya.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.activity.AddCommentActivity;
import com.example.nagoya.activity.ProductInfoImagesActivity;
import com.example.nagoya.bean.ShowCommentResult;
import com.example.nagoya.photopicker.PhotoAdapter;
import com.example.nagoya.photopicker.RecyclerItemClickListener;
import com.example.nagoya.utils.EvaluationInputFilters;
import com.example.nagoya.utils.ToastUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 *
 * 评价界面Adapter
 *
 */
public class AddCommentAdapter extends RecyclerView.Adapter<AddCommentAdapter.ViewHolder> {
    /**
     * Rows are bound by index into this list, and binding also writes a new photo adapter and the
     * typed evaluation back into its elements.
     */
    private List<ShowCommentResult.DataBean.ItemListBean> items;
    private final LayoutInflater inflater;
    private Context context;
    /**
     * Adapter position of the row whose photo grid was tapped last; it stays 0 until a tap
     * happens.
     */
    private int selectedPosition;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Photo taps cast this context to AddCommentActivity, so any adapter whose rows can show the
     * photo grid must be given that activity.
     */
    public AddCommentAdapter(List<ShowCommentResult.DataBean.ItemListBean> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**置EditText是否可以编辑*/
    private void setEditTextEditable(EditText editText, boolean isEdit) {
            if (editText instanceof EditText) {
                ((EditText) editText).setCursorVisible(isEdit);
                // Both focus flags are switched with the cursor, so a locked box cannot take focus
                // or be typed into, and a re-enabled one works again.
                editText.setFocusable(isEdit);
                editText.setFocusableInTouchMode(isEdit);
            }
    }

    @Override
    public AddCommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_add_comment_item, parent, false);
        AddCommentAdapter.ViewHolder viewHolder = new AddCommentAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AddCommentAdapter.ViewHolder holder, final int position) {
        // The listeners created below capture this item, so taps and typing act on the item bound
        // at this bind.
        final ShowCommentResult.DataBean.ItemListBean item = items.get(position);

        // 商品图片
        String defaultImg = item.getDefaultImg();
        String url = "";
        // The name is split on a literal dot to add a size suffix before the extension; for
        // example "a/b.jpg" gives the host prefix plus "a/b.jpg.220x220.jpg", and a name with no
        // dot gets no suffix.
        if (!TextUtils.isEmpty(defaultImg)) {
            String[] split = defaultImg.split("\\.");
            url = "https://img.shop.example/" + defaultImg + (split.length > 1 ? ".220x220." + split[split.length - 1] : "");
        } else {
            url = "https://img.shop.example/" + defaultImg;
        }
        // dontAnimate turns off Glide's fade, so a recycled row switches images straight away.
        Glide.with(context).load(url).dontAnimate().into(holder.productImageView);

        // The brand is shown in 【】 brackets ahead of the name, for example 【B】N.
        holder.productNameText.setText("【" + item.getBrand() + "】" + item.getName());

        // 商家回复
        if (item.getShopComments() == null) {
            // Both branches set visibility, so a recycled holder never keeps the reply of an
            // earlier row.
            holder.shopsLayout.setVisibility(View.GONE);
        }else {
            holder.shopsLayout.setVisibility(View.VISIBLE);
            holder.shopsTimeText.setText(item.getShopComments().getAddTime());
            holder.shopsContentText.setText(item.getShopComments().getContent());
        }

        // 用户评论图片
        if (item.getItemComment() != null && item.getItemComment().getCommentImgs().size() > 0) {
            // The row appears only when a comment exists and has at least one image, and each bind
            // gets a new adapter over that comment's image list.
            holder.imagesRecyclerView.setVisibility(View.VISIBLE);
            holder.imagesRecyclerView.setAdapter(new HorizontalImagesAdapter(item.getItemComment().getCommentImgs(), context));
        } else {
            holder.imagesRecyclerView.setVisibility(View.GONE);
        }

        // Built from the item's selected photos and stored on the item, so the photo adapter can
        // be reached through the item from outside this method.
        final PhotoAdapter photoAdapter = new PhotoAdapter(context, item.getSelectedPhotos(), 1);
        item.setPhotoAdapter(photoAdapter);
        // The old watcher and touch listener must be removed before any setText below; otherwise
        // the previous bind's watcher would copy this row's text into that earlier item.
        holder.evaluationEditText.removeTextChangedListener(holder.evaluationWatcher);
        holder.evaluationWatcher = null;
        holder.evaluationRecyclerView.removeOnItemTouchListener(holder.photoTouchListener);
        holder.photoTouchListener = null;

        // Status -2 is the off-sale case. Input is locked, a fixed notice takes the place of the
        // text and the photo grid is hidden. No watcher or touch listener is added, so nothing is
        // written back to the item.
        if (item.getStatus() == -2) {
                setEditTextEditable(holder.evaluationEditText, false);
                holder.evaluationEditText.setText("此订单中的商品已经下架, 无需评价!");
                holder.evaluationRecyclerView.setVisibility(View.GONE);
                // The earlier rating, content and time are shown only when a comment exists with a
                // nonzero score; otherwise all four views are hidden.
                if (item.getItemComment() != null && item.getItemComment().getItemScore() != 0) {
                    // 商品评分
                    holder.ratingBar.setVisibility(View.VISIBLE);
                    holder.ratingLabel.setVisibility(View.VISIBLE);
                    holder.ratingBar.setRating(item.getItemComment().getItemScore());

                    // 评论内容
                    holder.commentContentText.setVisibility(View.VISIBLE);
                    // Line breaks are removed, so "a\nb" is shown as "ab".
                    holder.commentContentText.setText(item.getItemComment().getContent().replace("\n", ""));

                    // 评论时间
                    holder.commentTimeText.setVisibility(View.VISIBLE);
                    holder.commentTimeText.setText(item.getItemComment().getAddTime());
                } else {
                    // 商品评分
                    holder.ratingBar.setVisibility(View.GONE);
                    holder.ratingLabel.setVisibility(View.GONE);

                    // 评论内容
                    holder.commentContentText.setVisibility(View.GONE);

                    // 评论时间
                    holder.commentTimeText.setVisibility(View.GONE);
                }

        } else {
            // A recycled holder may come from an off-sale item, whose input was locked.
            setEditTextEditable(holder.evaluationEditText, true);

            // 评论内容
            holder.commentContentText.setVisibility(View.VISIBLE);
            holder.commentContentText.setText(item.getItemComment().getContent().replace("\n", ""));

            // 评论时间
            holder.commentTimeText.setVisibility(View.VISIBLE);
            holder.commentTimeText.setText(item.getItemComment().getAddTime());

            // 商品评分
            holder.ratingBar.setVisibility(View.VISIBLE);
            // The item score is passed straight to the rating bar, which shows it as the number of
            // filled stars.
            holder.ratingBar.setRating(item.getItemComment().getItemScore());
            holder.ratingLabel.setVisibility(View.VISIBLE);

            // 评论图片
            holder.evaluationRecyclerView.setVisibility(View.VISIBLE);
            // The touch listener and text watcher of the previous bind are removed above, and
            // this bind's are kept on the holder.
            holder.evaluationRecyclerView.setAdapter(photoAdapter);
            // 评论的图片点击弹出查看添加图片
            holder.photoTouchListener = new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickCallback() {
                @Override
                public void onItemClick(View v, int photoPosition) {
                    // The position here is the one captured at this bind, stored before any
                    // activity is started.
                    setSelectedPosition(position);
                    // The add cell opens the picker, and every other cell is an already picked
                    // photo that opens in the preview.
                    if (photoAdapter.getItemViewType(photoPosition) == PhotoAdapter.TYPE_ADD) {
                        RxPermissions rxPermissions = new RxPermissions((AddCommentActivity) context);
                        // RxPermissions emits a single Boolean for both permissions together, so
                        // the picker opens only when both are granted.
                        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new rx.functions.Action1() {
                                    @Override
                                    public void call(Object o) {
                                        handlePermission((Boolean) o);
                                    }

                                    public void handlePermission(Boolean granted) {
                                        if (granted) {
                                            // The picker shows a camera tile, allows up to 5
                                            // photos with no preview, and is started on the
                                            // hosting activity, which receives the result.
                                            me.iwf.photopicker.PhotoPicker.builder()
                                                    .setShowCamera(true)
                                                    .setPhotoCount(5)
                                                    .setPreviewEnabled(false)
                                                    .start((AddCommentActivity) context);
                                        } else {
                                            ToastUtils.show(context, "请在权限设置中打开相机权限");
                                        }
                                    }
                                });
                    } else {
                        // The preview opens on the item's selected photos at the tapped index, and
                        // is started for result with request code 233 on the activity.
                        Intent intent = ProductInfoImagesActivity.createSelectedPhotosIntent(context, item.getSelectedPhotos(), true, photoPosition);
                        ((AddCommentActivity) context).startActivityForResult(intent, 233);
                    }
                }
            });
            // Because the old listener was removed first, each holder carries at most one of this
            // adapter's touch listeners.
            holder.evaluationRecyclerView.addOnItemTouchListener(holder.photoTouchListener);
            // setText runs before this bind's watcher is attached, and the earlier binds' watchers
            // are removed, so it writes into no item.
            holder.evaluationEditText.setText(item.getEvaluate());
            // Kept on the holder so that the next bind of this holder can detach it.
            holder.evaluationWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Empty text stores an empty string, and anything else is stored trimmed, so "
                    // ok " becomes "ok".
                    if (TextUtils.isEmpty(editable.toString())) {
                        item.setEvaluate("");
                    } else {
                        item.setEvaluate(editable.toString().trim());
                    }
                }
            };
            // Attached only after setText, so only the user's later edits reach the item.
            holder.evaluationEditText.addTextChangedListener(holder.evaluationWatcher);

        }
    }

    @Override
    public int getItemCount() {
        // One row per item, with no header or footer rows.
        return items.size();
    }

    /**
     * Looks up the views once per holder, and sets the layout managers and input filter here
     * rather than on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView productImageView;
        private TextView scoreSizeText;
        private MaterialRatingBar ratingBar;
        private TextView commentContentText;
        private TextView productNameText;
        private TextView commentTimeText;
        private TextView ratingLabel;
        private RecyclerView imagesRecyclerView;
        private TextView shopsText;
        private TextView shopsTimeText;
        private TextView shopsContentText;
        private EditText evaluationEditText;
        private ImageView photoImageView;
        private RecyclerView evaluationRecyclerView;
        private RelativeLayout shopsLayout;
        /**
         * The current bind's watcher and touch listener, held so the next bind can remove them.
         */
        private TextWatcher evaluationWatcher;
        private RecyclerItemClickListener photoTouchListener;

        public ViewHolder(View itemView) {
            super(itemView);
            productImageView = (ImageView) itemView.findViewById(R.id.product_image_view);
            scoreSizeText = (TextView) itemView.findViewById(R.id.product_score_size_text_view);
            ratingBar = (MaterialRatingBar) itemView.findViewById(R.id.product_rating_bar);
            commentContentText = (TextView) itemView.findViewById(R.id.comment_content_text_view);
            productNameText = (TextView) itemView.findViewById(R.id.product_name_text_view);
            commentTimeText = (TextView) itemView.findViewById(R.id.time_text_view);
            ratingLabel = (TextView) itemView.findViewById(R.id.product_score_size_text_view);
            imagesRecyclerView = (RecyclerView) itemView.findViewById(R.id.images_recycler_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
            // Earlier comment images are laid out as a vertical staggered grid with 5 columns.
            imagesRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
            shopsText = (TextView) itemView.findViewById(R.id.shops_text_view);
            shopsTimeText = (TextView) itemView.findViewById(R.id.shops_time_text_view);
            shopsContentText = (TextView) itemView.findViewById(R.id.shops_content_text_view);
            evaluationEditText = (EditText) itemView.findViewById(R.id.evaluation_edit_text);
            // setFilters replaces any filters the layout set. The filter applies both to typing
            // and to the setText calls made during binding.
            evaluationEditText.setFilters(new InputFilter[]{EvaluationInputFilters.INPUT_FILTER});
            photoImageView = (ImageView) itemView.findViewById(R.id.photo_image_view);
            evaluationRecyclerView = (RecyclerView) itemView.findViewById(R.id.evaluation_recycler_view);
            // Picked photos are shown in a vertical staggered grid with 3 columns.
            evaluationRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
            shopsLayout = (RelativeLayout) itemView.findViewById(R.id.shops_layout);
        }
    }
}
