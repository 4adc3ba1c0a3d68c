/*
 * A paged palette of text art: each of 20 pages is a ConpaneAaPaletteFragment that receives the
 * entries parsed from one file in FILES. Files are split into entries at separator lines; the
 * first and last files come from private app storage and the rest from assets. Parsed arrays are
 * cached per page through soft references. Selecting a page disables its tab button and scrolls
 * the tab strip to centre it. Both action-bar views send a back key press.
 */
package com.talrabex.android.input.riyu.mashup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

@Deprecated
public class AsciiArtActivity extends FragmentActivity
{

	/**
	 * Page i loads FILES[i]. The 20 names match MAX_NUMBER_OF_TAB, so every page index is in
	 * range.
	 */
	private final static String[] FILES = new String[] { "aas_history",
			"aa18.dat", "aa01.dat", "aa02.dat", "aa03.dat", "aa04.dat",
			"aa05.dat", "aa06.dat", "aa07.dat", "aa08.dat", "aa09.dat",
			"aa10.dat", "aa11.dat", "aa12.dat", "aa13.dat", "aa14.dat",
			"aa15.dat", "aa16.dat", "aa17.dat", "textstamp.dat" };

	/**
	 * Each line equal to this ends one entry. Text after the last separator is not returned.
	 */
	private final static String SEPARATOR = "====----****----====";

	private final View.OnClickListener mClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Dispatching a down event and then an up event through the activity makes it react as
			// if the hardware back key had been pressed.
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_BACK));
		}

	};
	
	/**
	 * Static nanosecond timestamp, refreshed when a tab is clicked or the pager's scroll state
	 * changes.
	 */
	public static long time;

	public class PagerAdapter extends FragmentStatePagerAdapter
	{

		private final static int MAX_NUMBER_OF_TAB = 20;

		/**
		 * The soft references let the garbage collector reclaim parsed arrays under memory
		 * pressure. getItem then parses the file again.
		 */
		private final SparseArray<SoftReference<String[]>> mCache;

		public PagerAdapter(FragmentManager fm)
		{
			super(fm);
			mCache = new SparseArray<SoftReference<String[]>>();
		}

		@Override
		public Fragment getItem(int position)
		{
			String[] aas;
			SoftReference<String[]> cache = mCache.get(position);
			if (cache != null && cache.get() != null)
			{
				aas = cache.get();
			}
			else
			{
				// If the file cannot be opened the result is null. A reference to null never hits
				// the cache, so the file is retried on the next request.
				aas = loadAas(FILES[position]);
				mCache.put(position, new SoftReference<String[]>(aas));
			}
			Fragment f = new ConpaneAaPaletteFragment();
			if (f != null)
			{
				Bundle args = new Bundle();
				args.putInt("arg_title_obj", position);
				args.putStringArray("aas", aas);
				f.setArguments(args);
			}
			return f;
		}

		@Override
		public int getCount()
		{
			return MAX_NUMBER_OF_TAB;
		}

	}

	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	private ArrayList<Button> mButtons = new ArrayList<Button>();

	private View.OnClickListener mClickTab = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			AsciiArtActivity.time = System.nanoTime();
			// The tag is the button's ordinal among the Button children, assigned in onCreate, and
			// it equals the page position.
			int position = (Integer) v.getTag();
			mViewPager.setCurrentItem(position);

		}

	};

	private HorizontalScrollView mHscroll;

	private final static int WHAT_SCROLL_TAB = 1;

	private final static int WHAT_SET_ADAPTER = 2;

	private void selectTab(int position)
	{
		if (mButtons != null)
		{
			for (int i = 0; i < mButtons.size(); i++)
			{
				Button b = mButtons.get(i);
				b.setEnabled(i == position ? false : true);
				if (i == position)
				{
					// Scroll the tab strip so the selected tab is centred
					int childWidth = b.getWidth();
					int xOfLeft = childWidth * i;
					int halfWidthParent = getResources().getDisplayMetrics().widthPixels / 2;
					// This assumes all tabs have equal widths. For example, 100 px tabs, i = 4 and
					// a 720 px screen give 400 - 360 + 50 = 90.
					int scrollX = xOfLeft - halfWidthParent + childWidth / 2;
					scrollX = Math.max(0, scrollX);
					mHscroll.smoothScrollTo(scrollX, 0);
				}
			}
		}
	}

	private String[] historyFlag;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conpane_aa);

		{
			View v = findViewById(R.id.conpane_actionbar_aa_back);
			v.setOnClickListener(mClick);
		}
		{
			View v = findViewById(R.id.conpane_actionbar_aa_icon);
			v.setOnClickListener(mClick);
		}

		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager)findViewById(R.id.conpane_aa_pager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				selectTab(position);
				// The counter id grows with the page, so page 0 logs 679 and page 19 logs 698.
				UserLog.addCount(678 + position + 1);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				AsciiArtActivity.time = System.nanoTime();
			}

		});
		mViewPager.setAdapter(mPagerAdapter);


		mHscroll = (HorizontalScrollView)findViewById(R.id.conpane_aa_tab_group);
		ViewGroup g = (ViewGroup)findViewById(R.id.conpane_aa_tab_items);
		int child_counts = g.getChildCount();
		// Only Button children advance tag_index, so other views in the strip do not shift the
		// mapping from tab to page.
		for (int i = 0, tag_index = 0; i < child_counts; i++)
		{
			if (g.getChildAt(i) instanceof Button)
			{
				Button b = (Button)g.getChildAt(i);
				b.setTag(tag_index++);
				b.setOnClickListener(mClickTab);
				mButtons.add(b);
			}
		}

		// The history entries are parsed here as well. The result is null if the history file
		// cannot be opened.
		historyFlag = loadAas(FILES[0]);

		// Moving from page 0 to page 1 fires onPageSelected. mButtons is filled above, so the tab
		// state and scroll are applied to the initial page.
		mViewPager.setCurrentItem(1);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		mButtons.clear();
		mButtons = null;
		// Clears the lists and references held by the activity before it is destroyed, then
		// requests a garbage collection.
		mViewPager.removeAllViews();
		mPagerAdapter = null;

		super.onDestroy();
		System.gc();
	}

	private String[] loadAas(String filename)
	{
		String[] result = null;
		InputStream is = null;
		try
		{
			// History and text stamps live in private storage, the rest in assets
			if (filename.equals(FILES[0])
					|| filename.equals(FILES[FILES.length - 1]))
			{
				is = getApplicationContext().openFileInput(filename);
			}
			else
			{
				is = getAssets().open(filename);
			}
			result = loadAas(is);
		}
		catch (IOException e)
		{
			// An open or read failure is only printed, and the caller receives null.
			e.printStackTrace();
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	private String[] loadAas(InputStream is)
	{
		ArrayList<String> list = new ArrayList<String>();
		InputStreamReader isr = null;
		BufferedReader br = null;
		try
		{
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			StringBuilder b = new StringBuilder();
			String line;
			// readLine strips line endings, and each line is added back with "\n". For example,
			// the lines "a", "b" and the separator yield the single entry "a\nb\n".
			while ((line = br.readLine()) != null)
			{
				if (line.equals(SEPARATOR))
				{
					list.add(b.toString());
					b.setLength(0);
				}
				else
				{
					b.append(line).append("\n");
				}
			}
		}
		catch (Exception e)
		{
			// Any exception ends reading, but the entries completed before it are still returned.
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (isr != null)
			{
				try
				{
					isr.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// A stream with no separator yields an empty array rather than null.
		return list.toArray(new String[list.size()]);
	}
}
