/*
 * Pages through an array of image URLs taken from the intent, starting at the index extra. Each
 * page is a new ImageView filled by ImageLoader, and a tap on any page finishes the activity. A
 * missing URL extra becomes an empty array, which gives a pager with no pages.
 */
package com.calrarex.pay.pa.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;

/** Full-screen pager of a post's or a comment's images, opened at the tapped one; a tap closes it. */
public class ImagePagerActivity extends BaseFragmentActivity {

    ViewPager viewPager;
    String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager_activity);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Read once here; the adapter reads this field for both the page count and each page's
        // URL.
        urls = getIntent().getStringArrayExtra(ForumUtil.KEY_IMAGE_URLS);
        if (urls == null) {
            urls = new String[0];
        }
        viewPager.setAdapter(new ImagePagerAdapter());
        // An index past the last image is clamped into range by ViewPager.
        viewPager.setCurrentItem(getIntent().getIntExtra(ForumUtil.KEY_IMAGE_INDEX, 0));
    }

    class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are not reused: each one is built here and removed in destroyItem.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ImageLoader.load(imageView, urls[position]);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
