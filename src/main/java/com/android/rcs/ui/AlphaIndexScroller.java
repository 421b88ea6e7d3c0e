/*
 * Draws an alphabetic index strip over a RecyclerView as an item decoration and turns touches on
 * the strip into scrolls to the matching section. The constructor attaches the decoration and a
 * scroll listener, then loads colors, dimensions and the index lists from resources. The first
 * onDrawOver call, and any later size change, reads the layout manager, the header-footer adapter
 * and the SectionIndexer it wraps. Scrolling updates currentLetter from the first visible row.
 * Touches forwarded to onInterceptTouchEvent map a y coordinate to an entry of currentIndexes,
 * scroll to that entry's section and notify the OnIndexedListener. When the native indexer
 * resource is enabled, the shown list swaps between the grid list and the alphabet list depending
 * on whether the current letter sorts before "A", and each swap is drawn as a letter-by-letter
 * reveal.
 */
package com.android.rcs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.os.VibratorEx;
import com.hihonor.android.widget.HwCutoutUtil;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.CutoutConfig;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.ui.adapter.HeaderRecyclerView;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.HwUiStyleUtils;
import com.hihonor.uikit.hwcommon.utils.HwVibrateUtil;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.file.ReflectUtils;

/**
 * ItemDecoration class for alpha index.
 *
 */
public class AlphaIndexScroller extends RecyclerView.ItemDecoration {
    private static final String TAG = "AlphaIndexScroller";

    /**
     * Value that the has_native_indexer resource must equal, ignoring case and surrounding spaces,
     * to turn on the grid index list.
     */
    private static final String TERMINAL_NODE = "y";

    /**
     * Entry that stands for several letters; those letters are read from the same position in
     * fullAlphabetIndexes, split on spaces.
     */
    private static final String DEFAULT_INDEX_SEPARATOR = "\u2022";

    /**
     * Removed from every entry's text before it is drawn.
     */
    private static final String REPLACED_CHARS = "\u5283";

    private static final String EMPTY_STRING = "";

    /**
     * Keeps currentLetter in step with the first visible row whenever the list scrolls.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            updateCurrentFromScroll();
        }
    };
    private int accentColor;
    private int secondaryTextColor;
    private int activeColor;
    private int touchedColor;
    private int idleColor;
    private int topGap;
    /**
     * Space kept below the strip when it has fewer than 19 entries; normalBottomGap is used for
     * longer strips.
     */
    private int bottomGap;
    private int normalBottomGap;
    private int selectedBgSize;
    private int selectedBgRadius;
    private int touchSlop;
    /**
     * 1 while a touch is down on the strip and 0 otherwise; it picks the touched or idle text
     * color.
     */
    private int scrollState;
    /**
     * Extra spacing added to textSizeBase between successive entries in portrait layout.
     */
    private float itemStep;
    /**
     * Text size of the entries; 0 means computeLayout must recompute it together with itemStep.
     */
    private float textSizeBase;
    private float minTextSize;
    /**
     * -1 when no touch is tracked; isInIndexerArea tests this value against the strip bounds.
     */
    private float touchX = -1;
    private float touchY = -1;
    /**
     * Position in currentIndexes of the entry under the finger, always clamped into range by
     * getIndexAtY.
     */
    private int currentIndex = 0;
    @Nullable
    private String currentLetter;
    private OnIndexedListener listener;
    /**
     * Action of the last routed touch, -1 before any touch.
     */
    private int touchAction = -1;
    private Paint paint;
    private boolean noSections;
    /**
     * For each entry of currentIndexes, the position in sections it scrolls to; built by
     * populateIndexerArray with the same length as currentIndexes.
     */
    private int[] sectionPositions;
    private Typeface sansSerifTypeface;
    private Typeface mediumTypeface;
    private ArrayList<String> alphabetIndexes;
    /**
     * Letters each alphabet entry stands for, at the same positions; loadIndexers may make this
     * the same list object as alphabetIndexes.
     */
    private ArrayList<String> fullAlphabetIndexes;
    private String lastVibratedLetter;
    /**
     * Center x of the drawn letters, since the paint aligns text to the center.
     */
    private int indexerX;
    private HwRecyclerView recyclerView;
    private int listWidth;
    private int cutoutWidth;
    private int marginStart;
    /**
     * Sections reported by the SectionIndexer, or the single section " " when there is no indexer.
     */
    private List<Object> sections;
    /**
     * When true the strip sits at the left edge instead of the right.
     */
    private boolean mirrored;
    /**
     * Last size recorded by onDrawOver; any mismatch with the parent's size triggers a reload of
     * adapter state.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private SectionIndexer sectionIndexer;
    private LinearLayoutManager layoutManager;
    private HeaderRecyclerView.HeaderFooterAdapter adapter;
    private Context context;
    private boolean hasNativeIndexer;
    /**
     * Nonzero while a list-switch reveal is pending; onDrawOver then draws animation frames.
     */
    private long animationStartTime;
    private boolean includeStar;
    /**
     * True when switching to the alphabet list, which reveals entries from the top; false reveals
     * them from the bottom.
     */
    private boolean reversedOrder;
    private List<String> gridIndexes;
    /**
     * The list that is drawn and touched, always either gridIndexes or alphabetIndexes;
     * updateListFlag compares it by reference.
     */
    private List<String> currentIndexes;
    /**
     * Count of entries revealed so far in the switch animation.
     */
    private int animationStep = 0;
    private boolean animating;
    private int pixelShift;
    /**
     * Last touch routed to handleTouch, used to place the pressed highlight.
     */
    private MotionEvent lastEvent = null;
    private VibratorEx vibratorEx;
    private boolean hapticEnabled;
    /**
     * Only updated while drawing, by updateListFlag, and only when the native indexer is on.
     */
    private boolean usingAlphabetList;

    /**
     * Attaching happens before initialize, so the decoration is registered first and its resources
     * are loaded right after.
     */
    public AlphaIndexScroller(@NonNull Context context, HwRecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
        initialize(context);
    }

    /**
     * Draws one frame of the switch reveal and, once every entry is shown, the selected entry in
     * activeColor, then clears the animation state so onDrawOver goes back to drawIndexer. Each
     * frame schedules the next one 5 ms later while animating is false. Example with 28 entries:
     * successive frames raise animationStep from 0 to 28, animating turns true on the step that
     * reaches 28, and the following frame draws all entries and the selection and resets.
     */
    private void drawWithAnimation(Canvas canvas) {
        if (canvas == null) {
            CspLog.warn(TAG, "drawTextWithAnimation canvas is null");
            return;
        }
        if (!animating) {
            // Schedule the next animation frame.
            postInvalidateDelayed(5L);
        }
        computeLayout(false);

        Paint textPaint = paint;
        textPaint.setColor(context.getResources().getColor(R.color.alpha_scroller_inactive_text));
        textPaint.setTextSize(textSizeBase);
        if (animationStep <= currentIndexes.size()) {
            drawAllPartial(canvas, textPaint);
        }
        // Keeps usingAlphabetList matching the list just drawn, because refreshIndexList and
        // scrollToBottomIfNeeded read it.
        updateListFlag();
        if (animationStep >= currentIndexes.size()) {
            int selected = findSelectedIndex();
            if (selected != -1) {
                textPaint.setColor(activeColor);
                drawLetter(canvas, textPaint, selected, true);
            }
            animating = false;
            animationStartTime = 0;
            animationStep = 0;
            return;
        }

        // True only on the increment that reaches the list size, which stops the extra delayed
        // redraw and lets the next frame finish.
        animating = ++animationStep == currentIndexes.size();
    }

    /**
     * Sets whether the star index is included.
     *
     * @param includeStar whether the "\u2606" index is kept.
     */
    public void setIncludeStar(boolean includeStar) {
        this.includeStar = includeStar;
    }

    /**
     * Scrolls to the last adapter item and returns true when the touch is on the last entry of the
     * alphabet list and that entry has no matching section, so the caller skips updateSelection;
     * currentIndex is already clamped into range.
     */
    private boolean scrollToBottomIfNeeded() {
        if (layoutManager == null || adapter == null) {
            CspLog.warn(TAG, "evaluate: mLayoutManager or mAdapter is null");
            return false;
        }
        String currentLetter = currentIndexes.get(currentIndex);
        boolean isInSections = isIncludeIndexer(currentLetter, currentIndex);
        if (currentIndex == currentIndexes.size() - 1 && usingAlphabetList && !isInSections) {
            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
            return true;
        }
        return false;
    }

    /**
     * Returns the first position whose entry matches currentLetter, or -1; the scan stops at the
     * first match, so a match that isIncludeIndexer rejects gives -1 rather than a later entry.
     */
    private int findSelectedIndex() {
        for (int i = 0, count = currentIndexes.size(); i < count; i++) {
            // Deals with indexed letter.
            if (matchesIndex(currentIndexes.get(i), this.currentLetter, i)) {
                if (isIncludeIndexer(currentLetter, currentIndex)) {
                    return i;
                }
                break;
            }
        }
        return -1;
    }

    /**
     * Counts how many consecutive sections, starting at sectionIndex, the entry at index covers,
     * so populateIndexerArray can move past them. A plain entry counts 1. A separator entry also
     * counts each following section whose name is contained in its fullAlphabetIndexes text.
     * Example: with text "B C D", sections A, B, C, D, E and sectionIndex 1, the count goes 1,
     * then 2 for C, then 3 for D, and stops at E.
     */
    private int countMatchingSections(int index, int sectionIndex, List<Object> sections) {
        int count = 1;
        if (DEFAULT_INDEX_SEPARATOR.equals(currentIndexes.get(index))
                && sections.size() - 1 > sectionIndex) {
            while (sectionIndex + count < sections.size() && index >= 0 && index < fullAlphabetIndexes.size()
                    && fullAlphabetIndexes.get(index).contains(sections.get(sectionIndex + count).toString())) {
                count++;
            }
        }

        return count;
    }

    private List<Object> buildSections() {
        // Without a SectionIndexer the list holds the single section " ".
        Object[] charArray = sectionIndexer == null ? new String[] {" "} : sectionIndexer.getSections();
        return Arrays.asList(charArray);
    }

    /**
     * Maps the given y-coordinate to an index of the shown index list.
     */
    private int getIndexAtY(float y) {
        int itemCount = currentIndexes.size();
        // Strips with fewer than 19 entries reserve bottomGap below them, and longer ones reserve
        // normalBottomGap.
        int included = itemCount < 19 ? bottomGap : normalBottomGap;
        float realY = y - topGap;
        if (realY < 0) {
            return 0;
        }
        // Scales the offset into the usable height. Example: viewHeight 1000, topGap 100, a gap of
        // 100 and 20 entries; y 500 gives realY 400, and 400 / 800 * 20 is entry 10.
        int index = (int) (realY / (viewHeight - topGap - included) * itemCount);
        if (LayoutUtils.isHorizontalScreen(context.getResources())) {
            // In landscape the bottom gap is not taken off the height.
            index = (int) (realY / (viewHeight - topGap) * itemCount);
        }
        if (index < 0) {
            return 0;
        }
        // Touches below the strip select the last entry.
        return Math.min(index, itemCount - 1);
    }

    @Nullable
    private String findMatchingSection(int currentIndex) {
        if (sections == null || currentIndex < 0 || currentIndex >= fullAlphabetIndexes.size()) {
            return null;
        }
        String[] chars = fullAlphabetIndexes.get(currentIndex).split(" ");
        for (String c : chars) {
            for (Object section : sections) {
                String sectionName = ReflectUtils.safeCast(String.class, section);
                if (c.equals(sectionName)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Marks a section that populateIndexerArray skips: " ", "@", or any letter that no entry of
     * the current strip stands for.
     */
    private boolean isUnknownLetter(String letter) {
        if (" ".equals(letter) || "@".equals(letter)) {
            return true;
        }
        return !isKnownAlpha(letter);
    }

    /**
     * initFromContext stores the context and builds the paint and colors before initDynamicProp
     * loads dimensions and lists, which read the stored context.
     */
    private void initialize(Context context) {
        if (context == null) {
            CspLog.debug(TAG, "init: context is null");
            return;
        }
        vibratorEx = new VibratorEx();
        initFromContext(context);
        initDynamicProp(context);
        this.setState(0);
    }

    /**
     * Builds the shown and full index lists from resources. With the native indexer on, the grid
     * list is built around the entry after "#", and its last entry is appended to alphabetIndexes.
     * fullAlphabetIndexes is then either replaced by alphabetIndexes, when its middle entry equals
     * the grid entry just past the middle, or extended by that same last entry.
     */
    private void loadIndexers(Resources resources) {
        alphabetIndexes = toIndexList(resources.getStringArray(R.array.alphabet_indexer));
        fullAlphabetIndexes = toIndexList(resources.getStringArray(R.array.full_alphabetic_indexer));

        String hasNativeIndexer = resources.getString(R.string.has_native_indexer);
        this.hasNativeIndexer = hasNativeIndexer.trim().equalsIgnoreCase(TERMINAL_NODE);
        if (this.hasNativeIndexer) {
            // If "#" is absent, indexOf gives -1, so buildGridIndexes uses the first alphabet
            // entry.
            buildGridIndexes(alphabetIndexes.indexOf("#"));
            alphabetIndexes.add(gridIndexes.get(gridIndexes.size() - 1));
            if (fullAlphabetIndexes.get(fullAlphabetIndexes.size() / 2).equals(
                    gridIndexes.get(gridIndexes.size() / 2 + 1))) {
                fullAlphabetIndexes = alphabetIndexes;
            } else {
                fullAlphabetIndexes.add(gridIndexes.get(gridIndexes.size() - 1));
            }
        } else {
            fillAlphabetFallback();
        }
        // On the first load currentLetter is still null, so the grid list is chosen whenever the
        // native indexer is on.
        boolean useGrid = isCurrentLetterBeforeA();
        currentIndexes = this.hasNativeIndexer && !useGrid ? gridIndexes : alphabetIndexes;
    }

    private void initColors() {
        int controlColor = HwUiStyleUtils.getControlColor(context.getResources());
        // Falls back to the theme resource color when the control color lookup returns 0.
        activeColor = controlColor == 0
                ? context.getResources().getColor(R.color.people_app_theme_color) : controlColor;
        touchedColor = context.getResources().getColor(33882535);
        int idleTextColor = 33882535;
        idleColor = context.getResources().getColor(idleTextColor);
        accentColor = context.getResources().getColor(R.color.attr_color_accent, context.getTheme());
        secondaryTextColor = context.getResources().getColor(R.color.attr_text_color_secondary, context.getTheme());
        sansSerifTypeface = Typeface.SANS_SERIF;
        mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /**
     * topGap and selectedBgSize depend on orientation. normalBottomGap depends on isSplitOn,
     * isPCMode, multi-window mode and orientation, checked in that order.
     */
    private void initDimensions(Resources resources) {
        bottomGap = resources.getDimensionPixelSize(R.dimen.alphaScroller_listview_bottom_gap);
        topGap = resources.getDimensionPixelSize(LayoutUtils.isHorizontalScreen(context.getResources()) ?
            R.dimen.alphaScroller_listview_top_gap_other : R.dimen.alphaScroller_listview_default_top_gap);

        selectedBgSize = resources.getDimensionPixelSize(LayoutUtils.isHorizontalScreen(context.getResources())
                ? R.dimen.alphaScroller_selected_bg_size_horizontalScreen : R.dimen.alphaScroller_selected_bg_size);
        selectedBgRadius = resources.getDimensionPixelSize(R.dimen.alphaScroller_selected_bg_radius);

        if (HwMessageUtils.isSplitOn()) {
            if (HwMessageUtils.isPCMode()) {
                normalBottomGap = resources.getDimensionPixelSize(R.dimen.alphaScroller_listview_normal_bottom_gap);
            } else {
                normalBottomGap = resources.getDimensionPixelSize(
                    LayoutUtils.isHorizontalScreen(context.getResources())
                    ? R.dimen.alphaScroller_listview_normal_bottom_gap
                    : R.dimen.alphaScroller_listview_normal_bottom_gap_other);
            }
        } else if (context instanceof Activity && ((Activity) context).isInMultiWindowMode()) {
            normalBottomGap = resources.getDimensionPixelSize(R.dimen.alphaScroller_listview_normal_multiwindonbottom_gap);
        } else {
            normalBottomGap = resources.getDimensionPixelSize(R.dimen.alphaScroller_listview_normal_bottom_gap);
        }
    }

    /**
     * Text is centered on indexerX; the alpha of 0 set here is replaced by each later setColor
     * call, which also sets alpha.
     */
    private void initPaint() {
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(minTextSize);
        textPaint.setAlpha(0);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint = textPaint;
    }

    private void initFromContext(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
        mirrored = LayoutUtils.isRtlLayout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Haptic support is queried once here, and vibrateOnChange relies on that answer from then
        // on.
        hapticEnabled = isHapticSupported("haptic.slide.type6");

        Resources resources = context.getResources();
        listWidth = resources.getDimensionPixelSize(R.dimen.alphaScroller_listview_width);
        pixelShift = resources.getDimensionPixelSize(R.dimen.alphaScroller_pixel_shift);
        marginStart = resources.getDimensionPixelSize(R.dimen.alphaScroller_margin_start);
        initPaint();
        initColors();
    }

    /**
     * A density of exactly 2.0, within 1e-6, uses the normal-mode minimum size, and any other
     * density uses the small-mode size. A zero result falls back to the generic dimension.
     * computeLayout turns minTextSize into textSizeBase.
     */
    private void initTextSize(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        minTextSize = 0;
        if (Math.abs(density - 2.0F) < 1e-06F) {
            // normal mode
            minTextSize = resources.getDimensionPixelSize(R.dimen.alphaScroller_min_alpha_text_size_normalmode);
        } else {
            // small mode
            minTextSize = resources.getDimensionPixelSize(R.dimen.alphaScroller_min_alpha_text_size_smallmode);
        }
        if (minTextSize == 0) {
            minTextSize = resources.getDimensionPixelSize(R.dimen.alphaScroller_min_alpha_text_size);
        }
    }

    /****
     * Checks whether two letters match, treating full-width characters from U+FF21 on as their basic
     * latin forms.
     *
     * @param a Compared String
     * @param b Compared String
     * @return whether the letters match
     */
    private boolean lettersMatch(String a, String b) {
        if (a != null && b != null) {
            // Strings of equal length go on to the collator, and after that only their first
            // characters are compared.
            if (a.length() != b.length()) {
                return false;
            }
            Collator compare = Collator.getInstance();
            compare.setStrength(Collator.NO_DECOMPOSITION);
            if (compare.equals(a, b)) {
                return true;
            }
            char charA = a.charAt(0);
            char charB = b.charAt(0);

            // Maps a full-width letter in b onto its basic form by offset: U+FF21 minus 0xFF21
            // plus 65 gives 65, "A". The offset is applied only to b.
            if ((charB) >= 0xFF21 && (charB) <= 0x10002) {
                return charA == charB - 0xff21 + 65;
            }
            return false;
        }
        CspLog.error(TAG, "equalsChar a==null : %{public}b, b==null : %{public}b", (a == null), (b == null));
        return false;

    }

    /**
     * A separator entry matches when contactLetter is one of the space-separated letters at the
     * same position in fullAlphabetIndexes. Other entries, and a separator at a position outside
     * that list, are compared with lettersMatch.
     */
    private boolean matchesIndex(String dictionaryLetter, String contactLetter, int currentIndex) {
        // Deals with indexed letter.
        if (DEFAULT_INDEX_SEPARATOR.equals(dictionaryLetter) && currentIndex >= 0
                && currentIndex < fullAlphabetIndexes.size()) {
            for (String indexChar : fullAlphabetIndexes.get(currentIndex).split(" ")) {
                if (indexChar.equals(contactLetter)) {
                    return true;
                }
            }

            return false;
        }
        return lettersMatch(dictionaryLetter, contactLetter);
    }

    /**
     * Decides which list to show. For the star or "#", the check uses the sections after the first
     * one, skipping "#" sections. Example: currentLetter "#" with sections #, #, B tests "B" and
     * returns false. With a single section it returns false.
     */
    private boolean isCurrentLetterBeforeA() {
        if (currentLetter == null || sections == null || sections.size() <= 0) {
            return false;
        }
        String chars = currentLetter;
        if (("\u2606".equals(currentLetter)) || ("#".equals(currentLetter))) {
            if (sections.size() == 1) {
                return false;
            }
            for (int index = 0; index < sections.size() - 1; ++index) {
                Object nextSection = sections.get(index + 1);
                if (nextSection instanceof String) {
                    chars = (String) nextSection;
                }
                // Skip following "#" sections.
                if (!"#".equals(chars)) {
                    break;
                }
            }
        }
        return isBeforeLetterA(chars);
    }

    /**
     * Uses the default-locale Collator, so the order against "A" follows locale rules rather than
     * code points.
     */
    private boolean isBeforeLetterA(String letter) {
        Collator compare = Collator.getInstance();
        return compare.compare(letter, "A") < 0;
    }

    private boolean isTouchActive() {
        if (touchAction == MotionEvent.ACTION_DOWN || touchAction == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return false;
    }

    // Whether the whole list is visible.
    private boolean isListAtTop() {
        // A missing layout manager or adapter counts as fully visible; otherwise this is true only
        // when the first visible row is 0 and the last visible row reaches the final item.
        if (layoutManager == null || adapter == null) {
            return true;
        }
        if (layoutManager.findFirstVisibleItemPosition() != 0) {
            return false;
        }
        return layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1;
    }

    private boolean isOutOfRange(int currentIndex) {
        return currentIndex < 0 || currentIndex >= currentIndexes.size();
    }

    private boolean isInIndexerArea() {
        // Only x is tested; isInIndexerBounds ignores the y passed here.
        return isInIndexerBounds(touchX, 0);
    }

    /**
     * True during a down or move whose last event lies in the strip; drawSelected then paints the
     * highlight box.
     */
    private boolean isPressedInIndexer() {
        if (!isTouchActive()) {
            return false;
        }
        MotionEvent lastEvent = this.lastEvent;
        if (lastEvent != null && isInIndexerBounds(touchX, lastEvent.getY())) {
            return true;
        }
        return false;
    }

    /**
     * Clearing touchX to -1 takes the touch out of the strip bounds, so following events stop
     * being routed to handleTouch until a new ACTION_DOWN lands in the strip. The listener then
     * gets the current letter with touchPressed false and listAtTop true.
     */
    private void onTouchUp(MotionEvent ev) {
        touchX = -1;
        touchY = -1;
        this.setState(0);
        invalidateView();
        notifyIndexed(ev, currentLetter, false, true);
    }

    /**
     * Skips a missing listener and a null or empty letter; a vibration follows only a delivered
     * notification.
     */
    private void notifyIndexed(MotionEvent ev, String letter, boolean touchPressed, boolean listAtTop) {
        if (listener == null || TextUtils.isEmpty(letter)) {
            return;
        }
        listener.onIndexed(letter, touchPressed, listAtTop);
        vibrateOnChange(ev, letter);
    }

    /**
     * A height change zeroes textSizeBase so computeLayout recomputes the spacing; a width change
     * alone keeps it.
     */
    private void updateSize(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        if (viewHeight != oldh) {
            textSizeBase = 0;
        }
    }

    /**
     * currentIndex is updated from y before the action is examined, for every action. A down
     * records the start point and sets the touched state. A move acts only after travelling
     * touchSlop vertically. Any other action, such as up or cancel, ends the touch.
     */
    private void handleTouch(@NonNull MotionEvent ev) {
        if (noSections) {
            this.setState(0);
            return;
        }
        lastEvent = ev;
        touchAction = ev.getAction();
        currentIndex = getIndexAtY(ev.getY());

        switch (touchAction) {
            case MotionEvent.ACTION_DOWN:
                ActivityLauncher.onIndexerTouchDown(context);
                touchX = ev.getX();
                touchY = ev.getY();
                this.setState(1);
                if (scrollToBottomIfNeeded()) {
                    return;
                }
                updateSelection(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                // touchY is set only on ACTION_DOWN, so the distance is measured from the down
                // point; once past the slop, each later move updates the selection.
                if (Math.abs(ev.getY() - touchY) < touchSlop) {
                    break;
                }
                if (scrollToBottomIfNeeded()) {
                    return;
                }
                updateSelection(ev);
                break;

            default:
                onTouchUp(ev);
                break;
        }
    }

    private void invalidateView() {
        recyclerView.invalidate();
    }

    private void postInvalidateDelayed(long delayMilliseconds) {
        recyclerView.postInvalidateDelayed(delayMilliseconds);
    }

    /**
     * Builds gridIndexes as "#", the alphabet entry after base, then the letters A to Z: all 26 in
     * portrait, or a shorter run with separator entries in landscape. In landscape the same extra
     * entry is inserted at position 1 of fullAlphabetIndexes, so position 1 holds the same entry
     * in both lists.
     */
    private void buildGridIndexes(int base) {
        if (LayoutUtils.isHorizontalScreen(context.getResources())) {
            gridIndexes = Arrays.asList("#", alphabetIndexes.get(base + 1), "A", DEFAULT_INDEX_SEPARATOR, "E",
                    DEFAULT_INDEX_SEPARATOR, "H", DEFAULT_INDEX_SEPARATOR, "K", DEFAULT_INDEX_SEPARATOR, "N",
                    DEFAULT_INDEX_SEPARATOR, "Q", DEFAULT_INDEX_SEPARATOR,
                    "T", DEFAULT_INDEX_SEPARATOR, "W", DEFAULT_INDEX_SEPARATOR, "Z");
            if (fullAlphabetIndexes.size() > 1) {
                fullAlphabetIndexes.add(1, alphabetIndexes.get(base + 1));
            }
        } else {
            gridIndexes = Arrays.asList("#", alphabetIndexes.get(base + 1), "A", "B", "C", "D", "E", "F", "G", "H", "I",
                    "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z");
        }
        // The star goes in front, which shifts every grid position by one.
        if (includeStar) {
            // Arrays.asList is fixed-size, so copy before prepending.
            gridIndexes = new ArrayList<>(gridIndexes);
            gridIndexes.add(0, "\u2606");
        }
    }

    /**
     * Drops null entries and the literal string "null", and removes the first star entry unless
     * includeStar is set; a null array gives an empty list. The lists load in the constructor, so
     * setIncludeStar only takes effect at the next initDynamicProp call.
     */
    private ArrayList<String> toIndexList(String[] sectionTexts) {
        ArrayList<String> indexes = new ArrayList<String>();

        if (sectionTexts == null) {
            return indexes;
        }

        for (String label : sectionTexts) {
            if (label != null && !"null".equals(label)) {
                indexes.add(label);
            }
        }
        if (!includeStar) {
            indexes.remove("\u2606");
        }
        return indexes;
    }

    /**
     * Turns a strip position into an adapter position and scrolls there, using the list's top
     * padding as the offset, then rechecks which index list to show.
     */
    private void scrollToSection(int section) {
        if ((sectionPositions == null || sectionPositions.length <= 0)) {
            populateIndexerArray(sections);
        }
        if (LayoutUtils.isHorizontalScreen(context.getResources()) && section < currentIndexes.size() &&
                !currentIndexes.get(section).equals(DEFAULT_INDEX_SEPARATOR)) {
            // Example: section 4 becomes 4 + (4 - 1) / 2 = 5; section 0 stays 0 because (0 - 1) /
            // 2 is 0 in integer division.
            section += (section - 1) / 2;
        }
        int sectionIndex = -1;
        if (sectionPositions != null && sectionPositions.length > 0) {
            // Positions past the recorded ones fall back to the first recorded section.
            if (section >= sectionPositions.length) {
                sectionIndex = sectionPositions[0];
            } else {
                sectionIndex = sectionPositions[section];
            }
        }

        int position = sectionIndexer.getPositionForSection(sectionIndex);

        // A -1 result becomes the wrapped adapter's count minus one, its last item, before the
        // headers are added.
        if (position == -1) {
            if (adapter != null) {
                position += adapter.getWrappedAdapter().getItemCount();
            }
        }
        // The start of the list has extra items.
        position += (adapter == null ? 0 : adapter.getHeadersCount());
        // Strip position 0 always scrolls to the very top, headers included.
        if (section == 0) {
            position = 0;
        }

        // In portrait, an entry equal to the first section also scrolls to the top.
        if (!LayoutUtils.isHorizontalScreen(context.getResources())
                && currentIndexes.get(section).equals(sections.get(0))) {
            position = 0; // the first section scrolls to the top
        }

        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(position, -recyclerView.getPaddingTop());
        }
        refreshIndexList();
    }

    /**
     * Handles a selecting touch. It builds sectionPositions on first use and ignores entries
     * without a matching section. It then scrolls to the entry's section, updates currentLetter
     * and reports it with touchPressed true and whether the whole list is visible.
     */
    private void updateSelection(MotionEvent ev) {
        // sectionPositions is filled only by populateIndexerArray, which runs here on first use.
        if (sectionIndexer != null && sectionPositions == null && sections != null) {
            populateIndexerArray(sections);
        }
        if (sectionIndexer == null || sectionPositions == null) {
            return;
        }
        if (isOutOfRange(currentIndex)) {
            return;
        }
        if (!isIncludeIndexer(currentIndexes.get(currentIndex), currentIndex)) {
            return;
        }

        if (sections != null && sections.size() > 0) {
            scrollToSection(currentIndex);
        }
        updateCurrentFromIndex(currentIndex);
        if (sections != null && sections.size() <= 1) {
            invalidateView();
        }

        if (isIncludeIndexer(currentLetter, currentIndex)) {
            notifyIndexed(ev, currentLetter, true, isListAtTop());
        }
    }

    /**
     * Reads the layout manager and header-footer adapter from the view. Without such an adapter it
     * stops early, and because adapter stays null, onDrawOver calls it again on the next frame.
     * currentLetter is reset to the first entry before it is derived from the first visible row.
     */
    private void initOnDrawProp(@NonNull RecyclerView recyclerView) {
        layoutManager = ReflectUtils.safeCast(LinearLayoutManager.class, recyclerView.getLayoutManager());
        adapter = ReflectUtils.safeCast(HeaderRecyclerView.HeaderFooterAdapter.class, recyclerView.getAdapter());
        if (adapter == null) {
            CspLog.info(TAG, "initProperties: mAdapter is null");
            return;
        }
        sectionIndexer = ReflectUtils.safeCast(SectionIndexer.class, adapter.getWrappedAdapter());
        sections = buildSections();
        currentLetter = currentIndexes.get(0);
        updateCurrentFromScroll();
    }

    /**
     * Maps an adapter position, with headers already removed, to its section letter. A separator
     * section is resolved by findMatchingSection, using the section index as a strip position.
     * Indexes outside sections are logged and ignored.
     */
    private void updateCurrentLetter(int position) {
        if (sectionIndexer == null || sections == null) {
            return;
        }

        // Get the index for this position from the SectionIndexer.
        int index = sectionIndexer.getSectionForPosition(position);
        if (index < 0 || index >= sections.size()) {
            CspLog.warn(TAG, "Invalid index: " + index + " get from position: " + position);
            return;
        }

        String chars = ReflectUtils.safeCast(String.class, sections.get(index));
        if (chars != null) {
            currentLetter = DEFAULT_INDEX_SEPARATOR.equals(chars) ? findMatchingSection(index) : chars;
        }
        refreshIndexList();
    }

    /**
     * Swaps the shown list, rebuilds sectionPositions and forces a layout for the new entry count.
     * Setting animationStartTime makes onDrawOver draw the reveal.
     */
    private void switchIndexList(boolean repeat) {
        currentIndexes = repeat ? gridIndexes : alphabetIndexes;
        reversedOrder = !repeat;
        populateIndexerArray(sections);
        computeLayout(true);
        animationStartTime = System.currentTimeMillis();
    }

    /****
     * Switches between the alphabet and the native index list depending on whether the current letter
     * sorts before "A".
     */
    private void refreshIndexList() {
        if (!hasNativeIndexer) {
            return;
        }
        // usingAlphabetList changes only when updateListFlag runs during drawing, so repeated
        // calls before the next draw still see the old flag.
        if (isCurrentLetterBeforeA() && !usingAlphabetList) {
            switchIndexList(false);
        } else if (!isCurrentLetterBeforeA() && usingAlphabetList) {
            switchIndexList(true);
        }
    }

    private void updateListFlag() {
        if (hasNativeIndexer) {
            // Compares references: true only when currentIndexes is the alphabetIndexes object
            // itself.
            usingAlphabetList = currentIndexes == alphabetIndexes;
        }
    }

    /**
     * A separator entry resolves to its first letter that is also a section, or to null if there
     * is none.
     */
    private void updateCurrentFromIndex(int currentIndex) {
        if (isOutOfRange(currentIndex)) {
            return;
        }
        String currentIndexLetter = currentIndexes.get(currentIndex);
        if (currentIndexLetter != null) {
            currentLetter = DEFAULT_INDEX_SEPARATOR.equals(currentIndexLetter)
                    ? findMatchingSection(currentIndex) : currentIndexLetter;
        }
    }

    private void vibrateOnChange(MotionEvent ev, String currentLetter) {
        // Never vibrates for the star or when haptics are off. Otherwise it vibrates only when the
        // letter differs from the last one vibrated, so holding on one letter gives a single
        // pulse.
        if (currentLetter == null || "\u2606".equals(currentLetter) || !hapticEnabled) {
            return;
        }
        // Only vibrate once when the user touches the current section
        // letter.
        if (!currentLetter.equals(lastVibratedLetter)) {
            vibrate(recyclerView, ev);
            lastVibratedLetter = currentLetter;
        }
    }

    /**
     * Without the native indexer, landscape replaces the resource alphabet with a fixed shorter
     * list that uses separator entries; portrait keeps the resource list.
     */
    private void fillAlphabetFallback() {
        if (LayoutUtils.isHorizontalScreen(context.getResources())) {
            alphabetIndexes.clear();
            String[] indexArray =
                new String[] {"#", "A", DEFAULT_INDEX_SEPARATOR, "E", DEFAULT_INDEX_SEPARATOR, "H", DEFAULT_INDEX_SEPARATOR, "K",
                    DEFAULT_INDEX_SEPARATOR, "N", DEFAULT_INDEX_SEPARATOR, "Q", DEFAULT_INDEX_SEPARATOR, "T",
                    DEFAULT_INDEX_SEPARATOR, "W", DEFAULT_INDEX_SEPARATOR, "Z"};
            alphabetIndexes.addAll(Arrays.asList(indexArray));
        }
    }

    /**
     * Attaches this decoration and its scroll listener to the given {@link HwRecyclerView},
     * detaching them from the previous one.
     */
    private void attachToRecyclerView(@Nullable HwRecyclerView recyclerView) {
        // Reattaching the same view does nothing, so the decoration and the listener are never
        // added twice.
        if (this.recyclerView == recyclerView) {
            CspLog.debug(TAG, "attachToRecyclerView: return");
            return; // nothing to do
        }
        if (this.recyclerView != null) {
            this.recyclerView.removeItemDecoration(this);
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            this.recyclerView.addItemDecoration(this);
            this.recyclerView.addOnScrollListener(scrollListener);
        }
    }

    private void updateCurrentFromScroll() {
        if (layoutManager == null || adapter == null) {
            return;
        }

        // Subtracts header rows from the first visible position and clamps the result to 0, which
        // also covers a first visible position of -1.
        int position = Math.max(0, layoutManager.findFirstVisibleItemPosition() - adapter.getHeadersCount());
        updateCurrentLetter(position);
    }

    /**
     * Derives text size, item spacing and the strip's x position from the view size, the gaps and
     * the right-side insets or cutout.
     */
    private void computeLayout(boolean forceLayout) {
        int recyclerWidth = recyclerView.getWidth();
        int included = currentIndexes.size() < 19 ? bottomGap : normalBottomGap;
        int rightSafeWidth = SafeInsetsUtils.getSystemInsetRight();
        CutoutConfig cutoutConfig = new CutoutConfig();
        cutoutConfig.setUseCutout(true);
        cutoutConfig.setUseSafeInsets(true);
        Rect rect = SafeInsetsUtils.getInsetsRect();
        int displayRotate = HwCutoutUtil.getDisplayRotate(context);
        cutoutWidth = SafeInsetsUtils.rightPadding(
                new SafeInsetsUtils.InsetsSnapshot(rect, cutoutConfig, 0, displayRotate),
                rightSafeWidth, 0);
        // Height available for entries; landscape uses the view width instead.
        float textHeight = recyclerView.getHeight() - included - topGap;
        if (LayoutUtils.isHorizontalScreen(context.getResources())) {
            textHeight = recyclerWidth - included - topGap;
        }
        // textSizeBase is reset to 0 by updateSize when the view height changes, which forces this
        // recalculation.
        if (textSizeBase == 0 || forceLayout) {
            // Example: 560 px for 28 entries gives itemHeight 20; with minTextSize 14, itemStep is
            // 6, so entries sit 20 px apart. If itemHeight equals the text size exactly, itemStep
            // becomes one eighth of it.
            float itemHeight = textHeight / currentIndexes.size();
            textSizeBase = minTextSize;
            itemStep = itemHeight - textSizeBase;
            itemStep = itemStep == 0 ? textSizeBase / 8 : itemStep;
        }

        // Left edge of the strip on the right side; marginStart is added and the right inset or
        // cutout width is subtracted. Mirrored layout measures from the left edge instead.
        int listX = recyclerWidth - listWidth;
        // Lower left indexing
        if (mirrored) {
            if (LayoutUtils.isHorizontalScreen(context.getResources())) {
                indexerX = marginStart + cutoutWidth;
            } else {
                indexerX = marginStart + rightSafeWidth;
            }
        } else { // Lower right indexing
            if (LayoutUtils.isHorizontalScreen(context.getResources())) {
                indexerX = listX + marginStart - cutoutWidth;
            } else {
                indexerX = listX + marginStart - rightSafeWidth;
            }
        }
    }

    /**
     * Draws every entry in the idle or touched color, then draws the selected entry over it in the
     * accent color and medium typeface.
     */
    private void drawIndexer(Canvas canvas) {
        if (canvas == null) {
            CspLog.warn(TAG, "draw canvas is null");
            return;
        }
        computeLayout(false);
        Paint paint = this.paint;
        paint.setTextSize(textSizeBase);
        paint.setColor(scrollState == 1 ? touchedColor : idleColor);
        paint.setTypeface(sansSerifTypeface);
        for (int index = 0, count = currentIndexes.size(); index < count; index++) {
            // The star entry keeps whatever color the previous iteration left, or the state color
            // if it comes first.
            if (!"\u2606".equals(currentIndexes.get(index))) {
                // Entries with a matching section use touchedColor while touched; every other case
                // uses secondaryTextColor.
                if (isIncludeIndexer(currentIndexes.get(index), index)) {
                    paint.setColor(scrollState == 1
                            ? touchedColor : secondaryTextColor);
                } else {
                    paint.setColor(secondaryTextColor);
                }
            }
            drawLetter(canvas, paint, index, false);
        }
        updateListFlag();
        drawSelected(canvas, findSelectedIndex(), paint);
    }

    /****
     * Draws the letter at the given index.
     * <p>
     *
     * @param canvas Canvas
     * @param index Indexer position
     * @param paint Draw
     */
    private void drawLetter(Canvas canvas, Paint paint, int index, boolean selected) {
        drawText(canvas, paint, index);
    }

    /**
     * Uses the same baseline as drawText but without pixelShift, and extends (selectedBgSize -
     * textSizeBase) / 2 above the text top and below the baseline. Example: baseline 200, text 14,
     * size 30 gives top 178 and bottom 208.
     */
    private void drawSelectionBackground(Canvas canvas, int index, Paint paint) {
        float y = topGap + (textSizeBase + itemStep) * (index + 1);
        if (LayoutUtils.isHorizontalScreen(context.getResources())) {
            y = topGap + (textSizeBase) * (index + 1);
        }
        RectF bgRect = new RectF();
        bgRect.left = indexerX - (float) selectedBgSize / 2;
        bgRect.top = y - textSizeBase - ((float) selectedBgSize - textSizeBase) / 2;
        bgRect.right = indexerX + textSizeBase / 2 + ((float) selectedBgSize - textSizeBase) / 2;
        bgRect.bottom = y + ((float) selectedBgSize - textSizeBase) / 2;
        canvas.drawRoundRect(bgRect, selectedBgRadius, selectedBgRadius, paint);
    }

    private void drawSelected(Canvas canvas, int selectedIndex, Paint paint) {
        // Nothing is drawn without a selection; the background box appears only while a touch is
        // down or moving inside the strip.
        if (selectedIndex == -1) {
            return;
        }
        paint.setColor(activeColor);
        paint.setColor(accentColor);
        if (isPressedInIndexer()) {
            int touchColor = 33882530;
            paint.setColor(context.getColor(touchColor));
            drawSelectionBackground(canvas, selectedIndex, paint);
            paint.setColor(touchedColor);
        }
        paint.setTypeface(mediumTypeface);
        drawText(canvas, paint, selectedIndex);
    }

    /**
     * Entry i's baseline is topGap plus (i + 1) steps of textSizeBase + itemStep in portrait, or
     * of textSizeBase alone in landscape, lifted by pixelShift. Example: topGap 100, text 14 and
     * step 6 put entry 0 at 120 and entry 2 at 160.
     */
    private void drawText(Canvas canvas, Paint paint, int index) {
        float y = topGap + (textSizeBase + itemStep) * (index + 1);
        if (LayoutUtils.isHorizontalScreen(context.getResources())) {
            y = topGap + (textSizeBase) * (index + 1);
        }
        canvas.drawText(currentIndexes.get(index).replace(REPLACED_CHARS, EMPTY_STRING), indexerX, y - pixelShift,
                paint);
    }

    /****
     * Draws the letters shown so far in the switch animation.
     * <p>
     *
     * @param canvas Canvas
     * @param paint Draw
     */
    private void drawAllPartial(Canvas canvas, Paint paint) {
        // Example with 28 entries and animationStep 3: reversedOrder draws indices 0 to 2, and
        // otherwise 27, 26 and 25.
        if (reversedOrder) {
            for (int i = 0; i < animationStep; i++) {
                drawLetter(canvas, paint, i, false);
            }
        } else {
            for (int i = currentIndexes.size() - 1; i >= currentIndexes.size() - animationStep; i--) {
                drawLetter(canvas, paint, i, false);
            }
        }
    }

    /**
     * Only x is tested. Mirrored, x must lie strictly between 0 and listWidth + cutoutWidth;
     * otherwise it must lie right of viewWidth - listWidth - cutoutWidth.
     */
    boolean isInIndexerBounds(float x, float y) {
        if (mirrored) {
            return x > 0 && x < listWidth + cutoutWidth;
        }
        return x > viewWidth - listWidth - cutoutWidth;
    }

    /**
     * Checks whether the vibrator supports the given haptic type.
     *
     * @param type the haptic type
     * @return true if supported
     */
    public boolean isHapticSupported(String type) {
        // Creates the vibrator helper on first use when initialize has not done so.
        if (vibratorEx == null) {
            vibratorEx = new VibratorEx();
        }
        return vibratorEx.isSupportHwVibrator(type);
    }

    /**
     * They are code that change because of dynamic parameter.
     *
     * @param context The context of activity or application.
     */
    public void initDynamicProp(Context context) {
        // Reloads dimensions, text size and both index lists, in that order; loadIndexers reads
        // includeStar and the current orientation.
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        initDimensions(resources);
        initTextSize(resources);
        loadIndexers(resources);
    }

    /**
     * Scans sections linearly with a fresh Collator on each call, and returns false when sections
     * is null.
     */
    public boolean isIncludeIndexer(String checked) {
        if (sections == null) {
            return false;
        }
        Collator compare = Collator.getInstance();
        compare.setStrength(Collator.NO_DECOMPOSITION);
        Iterator<Object> iterator = sections.iterator();
        while (iterator.hasNext()) {
            String section = ReflectUtils.safeCast(String.class, iterator.next());
            if (compare.equals(section, checked)) {
                return true;
            }
        }
        return false;
    }

    public boolean isIncludeIndexer(String letter, int currentIndex) {
        if (letter == null || sections == null) {
            return false;
        }
        // Deals with indexed letter.
        if (letter.equals(DEFAULT_INDEX_SEPARATOR)) {
            return findMatchingSection(currentIndex) != null;
        }
        return isIncludeIndexer(letter);
    }

    /**
     * Collects every letter the current strip stands for, expanding each separator entry into its
     * fullAlphabetIndexes letters, and checks membership. fullAlphabetIndexes needs an entry at
     * each separator position.
     */
    public boolean isKnownAlpha(String letter) {
        List<String> alphabet = new ArrayList();
        for (int i = 0, size = currentIndexes.size(); i < size; i++) {
            if (currentIndexes.get(i).equals(DEFAULT_INDEX_SEPARATOR)) {
                alphabet.addAll(Arrays.asList(fullAlphabetIndexes.get(i).split(" ")));
            } else {
                alphabet.add(currentIndexes.get(i));
            }
        }
        return alphabet.contains(letter);
    }

    public boolean isNeedAnimation() {
        return animationStartTime != 0;
    }

    void setTouchX(float x) {
        touchX = x;
    }

    /**
     * Reloads adapter state when the adapter is missing or the parent's size differs from the
     * recorded size. updateSize runs after that, so it receives the previous size as oldw and
     * oldh. Then either an animation frame or the static strip is drawn.
     */
    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        if (adapter == null || viewWidth != parent.getWidth() || viewHeight != parent.getHeight()) {
            // Reload the adapter data and sizes when the view changed.
            initOnDrawProp(parent);
            updateSize(parent.getWidth(), parent.getHeight(), viewWidth, viewHeight);
        }
        if (isNeedAnimation()) {
            drawWithAnimation(canvas);
        } else {
            drawIndexer(canvas);
        }
    }

    /**
     * ItemDecoration has no touch callback, so the owner must forward events here and intercept
     * when this returns true. A down inside the strip records touchX, and every event is then
     * handled and consumed while touchX stays inside.
     */
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isInIndexerBounds(ev.getX(), ev.getY())) {
            setTouchX(ev.getX());
        }
        if (isInIndexerArea()) {
            handleTouch(ev);
            return true;
        }
        return false;
    }

    /**
     * Walks strip entries and sections together, with offset as the section cursor. A match
     * records offset and moves past every section the entry covers. An unknown section is skipped
     * and the same entry is tried again. A known section that does not match leaves the entry
     * pointing at it without advancing. Once the sections run out, entries get offset - 1.
     * Example: entries #, A, B with sections @, A, B give positions 1, 1 and 2.
     */
    protected void populateIndexerArray(List<Object> sections) {
        this.sections = sections;
        noSections = false;

        if (sections.size() <= 0) {
            noSections = true;
            return;
        }
        // skip a leading "@" section
        int offset = "@".equals(sections.get(0)) ? 1 : 0;
        // Sized to the shown list, so it must be rebuilt whenever currentIndexes switches.
        sectionPositions = new int[currentIndexes.size()];
        for (int index = 0; currentIndexes.size() > index; index++) {
            if (sections.size() <= offset) {
                sectionPositions[index] = offset - 1;
            } else if (matchesIndex(currentIndexes.get(index), sections.get(offset).toString(), index)) {
                sectionPositions[index] = offset;
                offset += countMatchingSections(index, offset, sections);
            } else if (isUnknownLetter(sections.get(offset).toString())) {
                offset++;
                // Decrementing index makes the loop compare the same entry with the next section.
                index--;
            } else {
                sectionPositions[index] = offset;
            }
        }
    }

    public void setOnIndexedListener(OnIndexedListener listener) {
        this.listener = listener;
    }

    /**
     * 0 means idle and 1 means touched; drawIndexer reads the value to pick colors.
     */
    public void setState(int state) {
        scrollState = state;
    }

    /**
     * Vibrates for the indexer, choosing the pattern from the touch direction when the device supports it.
     *
     * @param view the view for indexer vibration
     * @param ev the current touch event.
     */
    public void vibrate(View view, @Nullable MotionEvent ev) {
        String vibratorNum = HwVibrateUtil.getVibratorNum();
        if (TextUtils.isEmpty(vibratorNum) || "unsupport".equals(vibratorNum) || ev == null) {
            HwVibrateUtil.vibrator(view, 7, 0);
        } else {
            VelocityTracker vt = VelocityTracker.obtain();
            vt.addMovement(ev);
            vt.computeCurrentVelocity(1000, 1000.0F);
            int velocity = (int) vt.getYVelocity();
            if (velocity <= 0) {
                HwVibrateUtil.vibrator(view, 107, 0);
            } else {
                HwVibrateUtil.vibrator(view, 207, 0);
            }
            vt.recycle();
        }
    }
    /**
     * Indexer event listener
     */
    public interface OnIndexedListener {
        /**
         * Called when a letter of the indexer is selected.
         *
         * @param index The indexed letter
         * @param fromTouchAction Whether the touch is still in progress.
         * @param top Whether the whole list is visible.
         */
        void onIndexed(String index, boolean fromTouchAction, boolean top);
    }
}
