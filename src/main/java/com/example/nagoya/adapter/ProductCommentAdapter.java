/*
 * Drives a product review form with one card per product. Each card has a thumbnail, a name, an
 * anonymous toggle, a star rating, a text field and a photo grid. User edits are written straight
 * back into the item bean (evaluation text, rating, anonymous flag), so the items list holds the
 * form's state. Before a reused holder is bound again, its previous text watcher and photo touch
 * listener are removed so they stop writing into another item. Tapping the add-photo cell records
 * the row in currentPosition, asks for camera and storage permissions, and starts the photo
 * picker. The context must be a ProductCommentActivity because the photo handlers cast it to that
 * type. Items with status -2 show a fixed message and hide every input.
 */
package com.example.nagoya.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.activity.ProductCommentActivity;
import com.example.nagoya.activity.ProductInfoImagesActivity;
import com.example.nagoya.bean.ShowCommentResult;
import com.example.nagoya.photopicker.PhotoAdapter;
import com.example.nagoya.photopicker.RecyclerItemClickListener;
import com.example.nagoya.utils.EvaluationInputFilters;
import com.example.nagoya.utils.ToastUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import rx.functions.Action1;
import me.iwf.photopicker.PhotoPicker;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class ProductCommentAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    private Context context;
    private List<ShowCommentResult.DataBean.ItemListBean> items;
    /**
     * Row index whose photo grid was last tapped; it is set in the photo click callback and can be
     * read through getCurrentPosition.
     */
    private int currentPosition;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public ProductCommentAdapter(List<ShowCommentResult.DataBean.ItemListBean> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Every holder comes from here, and viewType is not used, so all rows share one card layout.
     */
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ProductCommentAdapter.ViewHolder viewHolder = new ProductCommentAdapter.ViewHolder(inflater.inflate(R.layout.item_product_comment_item,
                parent, false));
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only place holders are made.
        bindItemView((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    /**
     * All three flags are switched together; with only the cursor hidden, a tap could still focus
     * the field and accept typing.
     */
    private void setEditTextEditable(EditText mEditText, boolean isEditable) {
        if (mEditText instanceof EditText) {
            mEditText.setCursorVisible(isEditable);//光标是否可见
            mEditText.setFocusable(isEditable);//是否可获得焦点
            mEditText.setFocusableInTouchMode(isEditable);//触摸时是否可获得焦点
        }
    }
    public void bindItemView( ViewHolder viewHolder, final int position) {

        final ShowCommentResult.DataBean.ItemListBean item = items.get(position);
        // Each bind marks the item with its current adapter position.
        item.setPosition(position);

        // Shown as 【brand】name, for example brand A and name B give "【A】B".
        viewHolder.productName.setText("【" + item.getBrand() + "】" + item.getName());
        String url = item.getDefaultImg();
        // imageSize holds the full image URL. A name ending in a dot, such as "a.", splits into
        // one piece and so loads without the thumbnail suffix.
        String imageSize = "";
        if (!TextUtils.isEmpty(url)) {
            // Builds the 220x220 thumbnail name from the part after the last dot, e.g. "a/b.jpg"
            // gives "a/b.jpg.220x220.jpg". A name with no dot uses the plain name.
            imageSize = "https://img.shop.example/" + url + (url.split("\\.").length > 1 ? ".220x220." + url.substring(url.lastIndexOf(".") + 1) : "");
        }else {
            // An empty url gives the bare host, and a null url appends the text "null".
            imageSize = "https://img.shop.example/" + url;
        }
        Glide.with(context).load(imageSize).dontAnimate().into(viewHolder.productImage);

        // The icon starts from the saved flag so a reused card shows this item's choice.
        if (item.isAnonymous()) {
            Drawable drawable= context.getResources().getDrawable(R.drawable.niminggoumai);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // from its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.anonymousText.setCompoundDrawables(drawable,null,null,null);
        } else {
            Drawable drawable= context.getResources().getDrawable(R.drawable.niminggoumainormal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.anonymousText.setCompoundDrawables(drawable,null,null,null);
        }

        //匿名购买监听
        viewHolder.anonymousText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag on the bean keeps the choice when the card scrolls away and is
                // rebound.
                item.setAnonymous(!item.isAnonymous());
                final Drawable drawable;
                if (item.isAnonymous()) {
                    drawable = context.getResources().getDrawable(R.drawable.niminggoumai);
                } else {
                    drawable = context.getResources().getDrawable(R.drawable.niminggoumainormal);
                }
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.anonymousText.setCompoundDrawables(drawable,null,null,null);
            }
        });

        // A new photo adapter over this item's selected photos is made on every bind and kept on
        // the item as well.
        final PhotoAdapter adapter = new PhotoAdapter(this.context,item.getSelectedPhotos(),1);
        item.setPhotoAdapter(adapter);
        // Both listeners from the previous bind still refer to that row's item, so they are
        // detached before any view of this card is changed.
        viewHolder.evaluationEdit.removeTextChangedListener(viewHolder.evaluationWatcher);
        viewHolder.evaluationWatcher = null;
        viewHolder.evaluationRecycler.removeOnItemTouchListener(viewHolder.photoTouchListener);
        viewHolder.photoTouchListener = null;

        // Status -2 locks the text field and hides the photo grid, the rating, both score labels
        // and the anonymity row; the else branch must restore each one because this holder may
        // have shown a -2 item before.
        if ( item.getStatus() == -2){
            //显示为已下架
            setEditTextEditable(viewHolder.evaluationEdit,false);
            // No watcher is attached at this point, so this message is never saved as the item's
            // evaluation.
            viewHolder.evaluationEdit.setText("此订单中的商品已经下架, 无需评价!");
            viewHolder.evaluationRecycler.setVisibility(View.GONE);
            viewHolder.ratingBar.setVisibility(View.GONE);
            viewHolder.scoreText.setVisibility(View.GONE);
            viewHolder.scoreSizeText.setVisibility(View.GONE);
            viewHolder.anonymityLayout.setVisibility(View.GONE);
        }else {
            viewHolder.anonymityLayout.setVisibility(View.VISIBLE);
            setEditTextEditable(viewHolder.evaluationEdit,true);
            viewHolder.evaluationRecycler.setVisibility(View.VISIBLE);
            viewHolder.ratingBar.setVisibility(View.VISIBLE);
            viewHolder.scoreText.setVisibility(View.VISIBLE);
            viewHolder.scoreSizeText.setVisibility(View.VISIBLE);

            //评价内容
            viewHolder.evaluationEdit.setText(item.getEvaluate());
            // The watcher of the previous bind is removed above, so setText writes into no item;
            // this row's watcher is added after it and kept on the holder.
            viewHolder.evaluationWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text is saved as "", and other text is saved trimmed, so "  good " is
                    // stored as "good" while the field still shows the spaces.
                    if (TextUtils.isEmpty(s.toString()))
                        item.setEvaluate("");
                    else
                    {
                        item.setEvaluate(s.toString().trim());
                    }
                }
            };
            // The watcher is added only after the saved text is placed in the field, so restoring
            // that text does not count as an edit.
            viewHolder.evaluationEdit.addTextChangedListener(viewHolder.evaluationWatcher);

            //评分
            viewHolder.ratingBar.setOnRatingBarChangeListener(null);
            // The saved rating fills both the bar and the label; a rating of 4 shows "4分".
            viewHolder.ratingBar.setRating(item.getRating());
            viewHolder.scoreText.setText(item.getRating() + "分");
            // This listener replaces the previous one, which is cleared before setRating above.
            viewHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // The minimum rating is 1: dragging to 0 snaps the bar back to 1 and saves 1.
                    // Fractions are cut by the int cast, so 3.5 is saved as 3.
                    if (rating <= 0) {
                        ratingBar.setRating(1);
                        rating = 1;
                    }
                    item.setRating((int) rating);
                    viewHolder.scoreText.setText((int) rating + "分");
                }
            });

            // Each bind gives the grid this item's adapter, so a reused card shows the current
            // item's photos.
            viewHolder.evaluationRecycler.setAdapter(adapter);
            //照片点击事件
            viewHolder.photoTouchListener = new RecyclerItemClickListener(this.context,
                    new RecyclerItemClickListener.OnItemClickCallback() {
                        @Override
                        public void onItemClick(View view, int photoPosition) {
                            // Records which row's grid was tapped before the picker or viewer
                            // opens in the activity.
                            currentPosition = position;
                            // The add tile asks for permissions and opens the picker. Any other
                            // cell opens the large-photo viewer at that index, using request code
                            // 233, so its result comes back to the activity.
                            if (adapter.getItemViewType(photoPosition) == PhotoAdapter.TYPE_ADD) {
                                // Both camera and storage permissions are requested together.
                                new RxPermissions((ProductCommentActivity) context)
                                        .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .subscribe(new Action1() {
                                            @Override
                                            public void call(Object o) {
                                                // RxPermissions' request emits one Boolean, which is
                                                // true only when every requested permission is
                                                // granted.
                                                handlePermissionResult((Boolean) o);
                                            }

                                            public void handlePermissionResult(Boolean granted) {
                                                if (granted) {
                                                    // Up to 5 photos, with a camera tile and no preview;
                                                    // the activity passed to start receives the result.
                                                    PhotoPicker.builder()
                                                            .setShowCamera(true)
                                                            .setPhotoCount(5)
                                                            .setPreviewEnabled(false)
                                                            .start((ProductCommentActivity) context);
                                                } else {
                                                    // On denial a toast points the user to the
                                                    // permission settings, and nothing else happens.
                                                    ToastUtils.show(context, "请在权限设置中打开相机权限");
                                                }
                                            }
                                        });
                            } else {
                                //显示大图
                                Intent intent = ProductInfoImagesActivity.createSelectedPhotosIntent((ProductCommentActivity) context, item.getSelectedPhotos(),
                                        true, photoPosition);
                                ((ProductCommentActivity) context).startActivityForResult(intent, 233);

                            }
                        }
                    });
            // The listener is kept on the holder so the next bind can detach it.
            viewHolder.evaluationRecycler.addOnItemTouchListener(viewHolder.photoTouchListener);

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up each card's views once and also holds the two listeners added by the latest bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView productImage;
        private TextView productName;
        private TextView standardText;
        private MaterialRatingBar ratingBar;
        private TextView scoreText;
        private TextView scoreSizeText;
        private EditText evaluationEdit;
        private ImageView photoImage;
        private RecyclerView evaluationRecycler;
        private LinearLayout anonymityLayout;
        private CheckBox checkBox;
        private TextView anonymousText;
        private TextWatcher evaluationWatcher;
        private RecyclerItemClickListener photoTouchListener;

        public ViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.product_image_view);
            productName = (TextView) itemView.findViewById(R.id.product_name_text_view);
            standardText = (TextView) itemView.findViewById(R.id.standard_text_view);
            ratingBar = (MaterialRatingBar) itemView.findViewById(R.id.product_rating_bar);
            scoreText = (TextView) itemView.findViewById(R.id.product_score_text_view);
            evaluationEdit = (EditText) itemView.findViewById(R.id.evaluation_edit_text);
            // The input filter is set once per holder and stays in place across binds.
            evaluationEdit.setFilters(new InputFilter[]{EvaluationInputFilters.INPUT_FILTER});
            photoImage = (ImageView) itemView.findViewById(R.id.photo_image_view);
            evaluationRecycler = (RecyclerView) itemView.findViewById(R.id.evaluation_recycler_view);
            // Photos are laid out three per row in a vertical staggered grid.
            evaluationRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager
                    .VERTICAL));
            anonymityLayout = (LinearLayout) itemView.findViewById(R.id.anonymity_pay_layout);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
            anonymousText = (TextView) itemView.findViewById(R.id.anonymous_text_view);
            scoreSizeText = (TextView) itemView.findViewById(R.id.product_score_size_text_view);
        }
    }
}
