/*
 * Shows a plant-guide screen with four shortcut tiles that open web pages in an in-app browser
 * activity, and a vertical list of four content sections plus a footer filled from one network
 * request. initViews wires the tiles and the back button and seeds a five-entry list whose size
 * alone sets the outer row count. markInitialized then starts loadSkillhelps, whose result is
 * stored in data and handed to a new MyAdapter. MyAdapter binds each section row by position and
 * gives its nested RecyclerView a newAdapter holding the section title, the list size and the raw
 * list. newAdapter picks its row layout and holder from that title and casts the list back to the
 * matching element type when binding.
 */
package com.example.nagoya.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.SkillhelpListResult;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.x5webview.TencentBrowserActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the fetched payload and the outer adapter in fields so the request callback can replace
 * them. initContent calls initViews right after setContentView, so every id lookup resolves
 * against the inflated layout.
 */
public class PlantGuideActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * Placeholder rows for the outer list. Only their count is read, by MyAdapter.getItemCount, so
     * five entries make five outer rows: four sections and the footer.
     */
    private List<String> items;
    private LinearLayoutManager layoutManager;
    private LinearLayout videoLayout, expertsLayout, technologyLayout, knowledgeLayout;
    private ImageView backButton;
    private TextView errorText;
    /**
     * Response payload from the last successful load. It is null until showSkillhelpList runs, and
     * each MyAdapter keeps its own reference to it.
     */
    private SkillhelpListResult.Data data;
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_plant_guide);
        initViews();
    }

    /**
     * Calls the base implementation first and then starts the data load, so the request is tied to
     * this hook rather than to initContent.
     */
    @Override
    protected void markInitialized() {
        super.markInitialized();
        loadSkillhelps();
    }
    // 加载数据
    private void loadSkillhelps() {
        // The request runs on the scheduler given to subscribeOn (Schedulers.io()) and delivers
        // results on the one given to observeOn (AndroidSchedulers.mainThread()), so views are
        // touched only in the callbacks; the subscription is added to subscriptions so it can be
        // released with the activity.
        Subscription skillhelpListSubscription = ApiClient.create(ApiUrls.SkillhelpListApi.class, UserSession.GETINSTANCE.getSession())
                .listSkillhelps().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    // A failed request only reveals the error text. The list keeps whatever
                    // adapter it already had, which is none on the first load.
                    @Override
                    public void onError(Throwable e) {
                        errorText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Object skillhelpListResult) {
                        showSkillhelpList((SkillhelpListResult) skillhelpListResult);
                    }

                    @Override
                    public void onCompleted() {

                    }
                    // Each success builds a fresh MyAdapter from the stored payload and swaps it
                    // in, so a repeated load replaces the whole list rather than updating rows.
                    // The error text is hidden first in case an earlier attempt showed it.
                    public void showSkillhelpList(SkillhelpListResult result){
                        errorText.setVisibility(View.GONE);
                      data = result.getData();
                      adapter = new MyAdapter(items, data);
                        recyclerView.setAdapter(adapter);
                    }

                });
        // Registering with the base class's subscriptions collection keeps a handle to the
        // in-flight request.
        subscriptions.add(skillhelpListSubscription);

    }

    /**
     * Looks up every view, attaches click handlers to the four tiles and the back arrow, and
     * prepares the outer RecyclerView. No adapter is set here, so the list stays empty until the
     * first successful response.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        errorText = (TextView) findViewById(R.id.text_error);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        videoLayout = (LinearLayout) findViewById(R.id.layout_video);
        // The video tile shares openVideoPage with the video section's more button and with each
        // video row, so all of them open the same page.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              openVideoPage();
            }
        });
        expertsLayout = (LinearLayout) findViewById(R.id.layout_experts);
        expertsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               //专家会诊
                Intent intent = TencentBrowserActivity.createIntent(PlantGuideActivity.this,
                        "http://service.agriportal.example/expert/serv?iswebview=1","service.agriportal.example");
                // The expert, technology and knowledge tiles each open a fixed page in the browser
                // activity, passing the page address and its host. The two news tiles differ only
                // in the list id query parameter.
                startActivity(intent);
            }
        });
        technologyLayout = (LinearLayout) findViewById(R.id.layout_technology);
        technologyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                农业新技术
                final Intent intent = TencentBrowserActivity.createIntent(PlantGuideActivity.this,
                        "http://service.agriportal.example/news/list.html?id=26&iswebview=1","service.agriportal.example");
                startActivity(intent);
            }
        });

        knowledgeLayout = (LinearLayout) findViewById(R.id.layout_knowledge);
        knowledgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                种植知识
                final Intent intent = TencentBrowserActivity.createIntent(PlantGuideActivity.this,
                        "http://service.agriportal.example/news/list.html?id=28&iswebview=1","service.agriportal.example");
                startActivity(intent);
            }
        });
        // Nested scrolling is disabled for the outer list. Each section row also holds its own
        // vertical RecyclerView.
        recyclerView.setNestedScrollingEnabled(false);
//        返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
//      外层
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // With the footer enabled in MyAdapter, positions 0 to 3 of these five entries become the
        // four sections and position 4 becomes the footer. Adding or removing an entry changes
        // which position is the footer.
        items = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            items.add("shuj" + i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
//video窗口
   public void openVideoPage(){
      // Opens the video page in the browser activity with its host, and logs the address at error
      // level on every call.
      String videoUrl="https://video.agriportal.example/index.html?iswebview=1";

       Intent webViewIntent = TencentBrowserActivity.createIntent(PlantGuideActivity.this, videoUrl,"video.agriportal.example");
       startActivity(webViewIntent);
       Log.e("111--->>video",videoUrl);
    }

    /**
     * Outer adapter whose row count comes from titles and whose content comes from data. The last
     * row is a footer while showFooter is non-zero. With five titles, getItemViewType returns the
     * section type for positions 0 to 3 and the footer type for position 4.
     */
    public class MyAdapter extends RecyclerView.Adapter {

        private static final int TYPE_SECTION = 0;
        private static final int TYPE_FOOTER = 1;
        private final SkillhelpListResult.Data data;
        private final List<String> titles;
        /**
         * Never changed in the shown code, so the footer row is always present.
         */
        private int showFooter = 1;

        public MyAdapter(List<String> titles, SkillhelpListResult.Data data) {
            this.titles = titles;
            this.data = data;
        }

        @Override
        public int getItemViewType(int position) {

            if (showFooter != 0 && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return TYPE_SECTION;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == TYPE_SECTION) {
                // Section rows are inflated without a parent, so the layout parameters on the item
                // layout's root are not applied. The footer below passes parent with attachToRoot
                // false, which keeps them.
                View view = LayoutInflater.from(PlantGuideActivity.this).inflate(R.layout.item_plant_guide, null, false);
                viewHolder = new SectionHolder(view);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(PlantGuideActivity.this).inflate(R.layout.item_plant_guide_foot, parent, false);
                viewHolder = new FootHolder(view);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Section content is chosen by position, not by title. Positions 0, 1 and 2 take the
            // three article and expert lists. Any other section position, here 3, takes the video
            // list, shows the more button and wires it to openVideoPage.
            if (holder instanceof SectionHolder) {
                // 农业技术
                if (position == 0) {
                    // Each branch passes the section title string as the category, and
                    // newAdapter.getItemViewType compares it with equals, so the text here and
                    // there must match exactly. The list size becomes the nested row count.
                    List<SkillhelpListResult.Data.Nlist> nlist = data.getNlist();
                    ((SectionHolder) holder).titleText.setText("农业技术");
                    ((SectionHolder) holder).moreButton.setVisibility(View.GONE);
                    int itemCount = nlist.size();
                    ((SectionHolder) holder).nestedRecycler.setAdapter(new newAdapter("农业技术",itemCount,nlist));
                    //种植知识
                } else if(position==1){
                    List<SkillhelpListResult.Data.Zlist> zlist = data.getZlist();
                    ((SectionHolder) holder).titleText.setText("种植知识");
                    ((SectionHolder) holder).moreButton.setVisibility(View.GONE);
                    int itemCount = zlist.size();
                    ((SectionHolder) holder).nestedRecycler.setAdapter(new newAdapter("种植知识",itemCount,zlist));
                }else if(position==2){
//                    专家服务
                    List<SkillhelpListResult.Data.Qlist> qlist = data.getQlist();
                    ((SectionHolder) holder).titleText.setText("专家服务");
                    ((SectionHolder) holder).moreButton.setVisibility(View.GONE);
                    int itemCount = qlist.size();
                    ((SectionHolder) holder).nestedRecycler.setAdapter(new newAdapter("专家服务",itemCount,qlist));
                }
                else {
//                    视频直播
                    List<SkillhelpListResult.Data.Video> video = data.getVideo();
                    ((SectionHolder) holder).moreButton.setVisibility(View.VISIBLE);
                    ((SectionHolder) holder).titleText.setText("视频直播");
                    // Only the video section shows the more button. The other branches hide it,
                    // which also resets a recycled holder.
                    int itemCount = video.size();
                    ((SectionHolder) holder).nestedRecycler.setAdapter(new newAdapter("视频直播",itemCount, video));
                    ((SectionHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override

                        public void onClick(View v) {
                            openVideoPage();
                        }
                    });
                }
            } else if (holder instanceof FootHolder) {
                ((FootHolder) holder).textView.setText("已经到底啦,点击选项查看更多~");
                    }
        }

        /**
         * Counts titles rather than the sections in data, so the row count is fixed at the size of
         * the list built in initViews.
         */
        @Override
        public int getItemCount() {
            return titles.size();
        }
        /**
         * Footer row: it binds only a fixed text into the view with id text_view.
         */
        private class FootHolder extends RecyclerView.ViewHolder {
            private final TextView textView;
            public FootHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.text_view);
            }
        }
    }

    /**
     * Declared on the activity rather than inside MyAdapter. Each instance gives its nested
     * RecyclerView a vertical LinearLayoutManager once, and binding only swaps the nested adapter.
     */
    private class SectionHolder extends RecyclerView.ViewHolder {
        private TextView titleText, moreButton;
        private RecyclerView nestedRecycler;
        public SectionHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.text_view);
            moreButton = (TextView) itemView.findViewById(R.id.more);
            nestedRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            nestedRecycler.setLayoutManager(new LinearLayoutManager(PlantGuideActivity.this));
        }
    }

    // 内嵌套adapter
private class  newAdapter extends  RecyclerView.Adapter{
    /**
     * Each newAdapter serves one section. category selects the row type for every position,
     * itemCount is the row count fixed at construction, and items is the section's list, kept as
     * Object and cast back in onBindViewHolder.
     */
    private final String category;
   private final int itemCount;
    private final Object items;
    private static final int TYPE_TECH = 0;
    private static final int TYPE_PLANT = 1;
    private static final int TYPE_EXPERT = 2;
    private static final int TYPE_VIDEO = 3;


        /**
         * Takes the count separately from the list. Binding calls list.get(position) for each
         * position below itemCount, so the count must not exceed the list size; MyAdapter passes
         * each list's own size().
         */
        public newAdapter(String category, int itemCount, Object items) {
        this.category = category;

        this.itemCount = itemCount;
        this.items = items;
    }

    // 加载item
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Technology and planting rows share one details layout but get separate holder
            // classes. Expert rows use the service layout, and any other type falls through to the
            // video layout.
            RecyclerView.ViewHolder viewHolder = null;
            if(viewType==TYPE_TECH) {
                View view = LayoutInflater.from(PlantGuideActivity.this).inflate(R.layout.item_plant_guide_details, parent, false);
               viewHolder=
                        new TechArticleHolder(view);
            }else if(viewType==TYPE_PLANT) {
                View view = LayoutInflater.from(PlantGuideActivity.this).inflate(R.layout.item_plant_guide_details, parent, false);
               viewHolder=
                        new KnowledgeArticleHolder(view);
            }else if(viewType==TYPE_EXPERT) {
                View view = LayoutInflater.from(PlantGuideActivity.this).inflate(R.layout.item_plant_guide_service, parent, false);
              viewHolder =
                        new ExpertQaHolder(view);
            }else  {
                View view = LayoutInflater.from(PlantGuideActivity.this).inflate(R.layout.item_plant_guide_video, parent, false);
                viewHolder =
                        new videoHolder(view);
            }

        return viewHolder;
    }

    // 对应加载视图的数据
    @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {

            if (holder instanceof TechArticleHolder) {
                // The separator line is hidden only on the last row. For itemCount 3, positions 0
                // and 1 show it and position 2 hides it. Planting and expert rows repeat this
                // rule; video rows have no separator.
                if (position != itemCount - 1) {
                    ((TechArticleHolder) holder).lineLayout.setVisibility(View.VISIBLE);
                } else {
                    ((TechArticleHolder) holder).lineLayout.setVisibility(View.GONE);
                }
                // This cast is unchecked. It matches because getItemViewType returns TYPE_TECH
                // only for the technology title, and MyAdapter passes the Nlist list under that
                // title.
                final List<SkillhelpListResult.Data.Nlist> list = (List<SkillhelpListResult.Data.Nlist>)items;
                ((TechArticleHolder) holder).titleText.setText(list.get(position).getTitle());
                ((TechArticleHolder) holder).sourceText.setText(list.get(position).getSource());

                // The default image value is appended to a fixed image host to form the address.
                // If loading fails, Glide shows R.drawable.error.
                String ImageUrls="https://img.agriportal.example/"+list.get(position).getDefaultImg();
                Glide.with(PlantGuideActivity.this).load(ImageUrls).centerCrop().crossFade().error(R.drawable.error).into((((TechArticleHolder) holder).imageView));


               // position is final so the click listener can read it. The listener opens the
               // article detail page for that row's id, and a rebind replaces it with a listener
               // for the new position.
               holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = TencentBrowserActivity.createIntent(PlantGuideActivity.this,
                                "http://service.agriportal.example/news/detail?articleId="+list.get(position).getId()+"&iswebview=1","service.agriportal.example");
                        startActivity(intent);
                    }
                });
            } else if (holder instanceof KnowledgeArticleHolder) {

                final List<SkillhelpListResult.Data.Zlist> list = (List<SkillhelpListResult.Data.Zlist>)items;
                if (position != itemCount - 1) {
                    ((KnowledgeArticleHolder) holder).lineLayout.setVisibility(View.VISIBLE);
                } else {
                    ((KnowledgeArticleHolder) holder).lineLayout.setVisibility(View.GONE);
                }

                ((KnowledgeArticleHolder) holder).titleText.setText(list.get(position).getTitle());
                ((KnowledgeArticleHolder) holder).sourceText.setText(list.get(position).getSource());
                String ImageUrl="https://img.agriportal.example/"+list.get(position).getDefaultImg();
                Glide.with(PlantGuideActivity.this).load(ImageUrl).error(R.drawable.error).centerCrop().crossFade().into((((KnowledgeArticleHolder) holder).imageView));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = TencentBrowserActivity.createIntent(PlantGuideActivity.this,
                                "http://service.agriportal.example/news/detail?articleId="+list.get(position).getId()+"&iswebview=1","service.agriportal.example");
                        startActivity(intent);
                    }
                });
            }else if (holder instanceof  ExpertQaHolder){
                // Expert rows show the question, the answer and labelled expert name and field. No
                // image is loaded for them.
                final     List<SkillhelpListResult.Data.Qlist> list = (List<SkillhelpListResult.Data.Qlist>)items;
                if (position != itemCount - 1) {
                    ((ExpertQaHolder) holder).lineLayout.setVisibility(View.VISIBLE);
                } else {
                    ((ExpertQaHolder) holder).lineLayout.setVisibility(View.GONE);
                }
                ((ExpertQaHolder) holder).questionText.setText(list.get(position).getQuestion());
                ((ExpertQaHolder) holder).answerText.setText(list.get(position).getAnswer());
                ((ExpertQaHolder) holder).expertNameText.setText("专家姓名:"+list.get(position).getExpertName());
                ((ExpertQaHolder) holder).expertAcademicText.setText("擅长领域:"+list.get(position).getExpertAcademicName());
                ((ExpertQaHolder) holder).detailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                          final Intent intent = TencentBrowserActivity.createIntent(PlantGuideActivity.this,
                                "http://service.agriportal.example/expert/detail?id="+list.get(position).getExpertId()+"&iswebview=1","service.agriportal.example");
                        startActivity(intent);
                    }
                });
                ((ExpertQaHolder) holder).consultingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Intent intent = TencentBrowserActivity.createIntent(PlantGuideActivity.this,
                                "http://service.agriportal.example/expert/detail?id="+list.get(position).getExpertId()+"&iswebview=1","service.agriportal.example");
                        startActivity(intent);
                    }
                });
            }else if (holder instanceof videoHolder){
                // Video rows show the name and the cover image. A tap on the row layout calls
                // openVideoPage, the same page as the video tile, and the row's own data is not
                // passed.
                final List<SkillhelpListResult.Data.Video> video = (List<SkillhelpListResult.Data.Video>)items;
                ((videoHolder) holder).textView.setText(video.get(position).getName());
                String url="https://img.agriportal.example/"+video.get(position).getCoverImg();
                Glide.with(PlantGuideActivity.this).load(url).error(R.drawable.error).centerCrop().into(((videoHolder) holder).imageView);
                ((videoHolder) holder).videoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVideoPage();
                    }
                });
            }
        }

    @Override
    public int getItemViewType(int position) {
            // Only category is tested, so every position of one adapter gets the same type. A
            // title that matches none of the first three falls through to TYPE_VIDEO.
            if(category.equals("农业技术")){
                return  TYPE_TECH;
            }else  if (category.equals("种植知识")){
                return  TYPE_PLANT;
            }else if (category.equals("专家服务")){
                return  TYPE_EXPERT;
            }else{
                return TYPE_VIDEO;
            }

    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    // 农业技术文章
    private class TechArticleHolder extends RecyclerView.ViewHolder {
        /**
         * Separator, title, source and image views, looked up by id in the shared details layout.
         * KnowledgeArticleHolder does the same lookups.
         */
        private final LinearLayout lineLayout;
        private final TextView titleText, sourceText;
        private final ImageView imageView;

        public TechArticleHolder(View itemView) {
            super(itemView);
            lineLayout = (LinearLayout) itemView.findViewById(R.id.line_layout);
            titleText = (TextView) itemView.findViewById(R.id.title);
            sourceText = (TextView) itemView.findViewById(R.id.source);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);


        }
    }
    // 种植知识文章的holder
    private class KnowledgeArticleHolder extends RecyclerView.ViewHolder {
        private final LinearLayout lineLayout;
        private final TextView titleText, sourceText;
        private final ImageView imageView;

        public KnowledgeArticleHolder(View itemView) {
            super(itemView);
            lineLayout = (LinearLayout) itemView.findViewById(R.id.line_layout);
            titleText = (TextView) itemView.findViewById(R.id.title);
            sourceText = (TextView) itemView.findViewById(R.id.source);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
        }
    }
/**
 * Binds to the service layout. Both actions are cast to Button, so that layout must define them as
 * buttons or the casts fail.
 */
private class ExpertQaHolder extends RecyclerView.ViewHolder {
    private final LinearLayout lineLayout;
    private final TextView questionText,answerText,expertNameText,expertAcademicText;
    private final Button detailsButton,consultingButton;

    public ExpertQaHolder(View itemView) {
        super(itemView);
        lineLayout = (LinearLayout) itemView.findViewById(R.id.line_layout);
        questionText = (TextView) itemView.findViewById(R.id.question);
        answerText = (TextView) itemView.findViewById(R.id.answer);
        expertNameText = (TextView) itemView.findViewById(R.id.expertName);
        expertAcademicText=(TextView) itemView.findViewById(R.id.expertAcademicName);
        detailsButton=(Button)itemView.findViewById(R.id.btn_details);
        consultingButton=(Button)itemView.findViewById(R.id.consulting);

    }
}
//视频
    public class videoHolder extends RecyclerView.ViewHolder
    {
        /**
         * Video row views: the cover image, the name text and the RelativeLayout that takes
         * clicks.
         */
        private final ImageView imageView;
        private final TextView textView;
        private final RelativeLayout videoLayout;

        public videoHolder(View itemView)
        {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            videoLayout= (RelativeLayout) itemView.findViewById(R.id.video);
        }
    }


}
}
