/*
 * Shows a row of ad images in a ViewPager, with one indicator dot per ad in the activity's
 * R.id.lin_head container. The constructor builds one ImageView per ad and one dot per ad,
 * attaches itself as the pager's adapter and page listener, and then starts a runnable that moves
 * to the next page every 3 seconds. instantiateItem loads each image, makes a tap open the ad's
 * link in WebViewActivity, and resizes the pager's parent to the image's aspect ratio at screen
 * width. onPageSelected darkens the dot for the current page, so lists, adinfos and the dot
 * children must stay index-aligned.
 */
package cn.evmerix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.evmerix.bean.ScreenUtils;
import cn.evmerix.common.AdInfo;
import cn.evmerix.common.ImageLoad;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.WebViewActivity;

import java.util.ArrayList;

/**
 * 保姆详情页广告页ViewPager
 */
public class NannyDetailPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
{
    /**
     * Must be an Activity: the constructor casts it to find the dot container, and the click
     * handler starts WebViewActivity from it.
     */
    private Context mContext;
    private ViewPager viwP;
    private ArrayList<AdInfo> adinfos;
    /**
     * Holds one ImageView per ad at the same index as adinfos; instantiateItem and destroyItem add
     * and remove these same views instead of creating new ones.
     */
    private ArrayList<ImageView> lists = new ArrayList<ImageView>();
    /**
     * The dot container; child i is the dot for page i, and onPageSelected relies on that order.
     */
    private ViewGroup index_group = null;

    public NannyDetailPagerAdapter(Context mContext, ViewPager viwP, final ArrayList<AdInfo> adinfos)
    {
        super();
        this.mContext = mContext;
        this.viwP = viwP;
        this.adinfos = adinfos;

        // This lookup must come before initPagerView, which fills this container; the cast fails
        // if mContext is not an Activity.
        index_group = (ViewGroup) ((Activity) mContext).findViewById(R.id.lin_head);
        initPagerView();
        // 每3秒自动翻到下一页，到最后一页时回到第一页
        viwP.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The paging ends once the pager has left its window or a newer adapter holds it.
                if (NannyDetailPagerAdapter.this.viwP.getWindowToken() == null
                        || NannyDetailPagerAdapter.this.viwP.getAdapter() != NannyDetailPagerAdapter.this)
                {
                    // Returning without reposting is what stops the auto-paging loop.
                    return;
                }
                // With 4 ads, item 3 goes back to item 0; any other item advances by one with a
                // smooth scroll, for example 1 to 2.
                if (NannyDetailPagerAdapter.this.viwP.getCurrentItem() == adinfos.size() - 1)
                {
                    NannyDetailPagerAdapter.this.viwP.setCurrentItem(0);
                } else
                {
                    NannyDetailPagerAdapter.this.viwP.setCurrentItem(NannyDetailPagerAdapter.this.viwP.getCurrentItem() + 1, true);
                }

                // The runnable posts itself again, so paging repeats every 3000 ms while the pager
                // shows this adapter.
                NannyDetailPagerAdapter.this.viwP.postDelayed(this, 3000);
            }
        }, 3000);
    }

    /**
     * 广告页及指示点初始化
     */
    public void initPagerView()
    {
        for (int i = 0; i < adinfos.size(); i++)
        {
            // Inflated with a null root, so the layout's root layout_ attributes do not apply
            // until the pager adds the view.
            ImageView img = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.image_pager, null);// 这里要加载一个视图
            lists.add(img);
        }

        // 设置指示点
        index_group.removeAllViews();
        // The container was emptied just before this loop, so the dots from an earlier adapter do
        // not pile up and dot i stays child i.
        for (int i = 0; i < adinfos.size(); i++)
        {
            // 指示点，水平布局方式，中间有间隔
            ImageView imgV = new ImageView(mContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgV.setLayoutParams(params);
            // The 10 px right padding is the gap between dots.
            imgV.setPadding(0, 0, 10, 0);
            // 初始化点,并设置第一个点圆点为深色
            if (i == 0)
            {
                imgV.setImageResource(R.drawable.head_indexseled);
            } else
            {
                imgV.setImageResource(R.drawable.head_indexsel);
            }
            index_group.addView(imgV);
        }

        // The adapter attaches itself while the constructor is still running; the runnable's
        // getAdapter check compares against this.
        viwP.setAdapter(this);// 重要
        // Replaces any earlier page listener on the pager, so this adapter alone keeps the dots in
        // step.
        viwP.setOnPageChangeListener(this);

    }

    @Override
    public int getCount()
    {
        return adinfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        if (!adinfos.isEmpty())
        {
            ImageLoad.loadImageAD(adinfos.get(position).getImg(), lists.get(position), "head");
            lists.get(position).setOnClickListener(new MyPagerClick(adinfos.get(position).getLink()));
            ((ViewPager) container).addView(lists.get(position));

            // 动态设置广告页的宽高
            // 获取广告Bean的宽高、屏幕的宽度、广告页的布局属性
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((View) container.getParent()).getLayoutParams());
            // The new height keeps the drawable's aspect ratio at full screen width: a 720×300
            // drawable on a 1080 px screen gives 300*1080/720 = 450. Multiplying before dividing
            // keeps integer precision.
            int oldWidth = lists.get(position).getDrawable().getIntrinsicWidth();
            int oldHeight = lists.get(position).getDrawable().getIntrinsicHeight();
            int newWidth = ScreenUtils.ScreenWidth(mContext);
            params.height = oldHeight * newWidth / oldWidth;
            params.width = newWidth;
            ((View) container.getParent()).setLayoutParams(params); // setLayoutParams
        }
        // The cached ImageView itself is the page key, so isViewFromObject can compare by
        // identity.
        return lists.get(position);
    }

    class MyPagerClick implements View.OnClickListener
    {
        String url = "";

        public MyPagerClick(String url)
        {
            this.url = url;
        }

        @Override
        public void onClick(View v)
        {
            // Only links longer than 5 characters open; a null, empty or very short link such as
            // "http:" makes the tap do nothing.
            if (url != null && url.length() > 5)
            {
                // mContext is an Activity, so starting another activity needs no new-task flag.
                Intent it = new Intent(mContext, WebViewActivity.class);
                it.putExtra("url", url);
                mContext.startActivity(it);
            }

        }

    }

    /**
     * The view is taken out of the pager but kept in lists, so instantiateItem can add it again
     * later.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ((ViewPager) container).removeView(lists.get(position));
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        if (!adinfos.isEmpty())
        {
            for (int i = 0; i < adinfos.size(); i++)
            {
                // 悬浮点设置,用余数定位点位置，即总在前length个点中循环
                if (i == (position % (adinfos.size())))
                {
                    ((ImageView) index_group.getChildAt(i)).setImageResource(R.drawable.head_indexseled);
                } else
                {
                    ((ImageView) index_group.getChildAt(i)).setImageResource(R.drawable.head_indexsel);
                }
            }
        }
    }
}
