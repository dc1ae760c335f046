/*
 * Builds and runs an on-screen keypad with a top row, a number row, three letter rows and a
 * function row, and places blank keys at random positions on each layout. initKeypad sizes the
 * keys from the display and creates the buttons and six empty rows. makeXKKeypadIndex fetches a
 * 95-entry index array from XKKeypadInterface and spreads it over the keys. setXKKeypadButtonImage
 * paints images and labels for the current mode and attaches listeners, and setXKKeypad places the
 * buttons into the rows. Pressed keys are passed to XKKeypadInterface, and for view type 1 an
 * asterisk copy is kept in a dummy EditText. The shared shift and symbol flags decide which image
 * and text ranges each pass uses.
 */
package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds no views until initKeypad runs, so every public method except the setters and
 * getXKKeypadHeight needs initKeypad first.
 */
public class XKQwertySymbolKeypad {

    /**
     * Positions in a base layout of 48 slots, each shifted by mAddSymbolCount for the extra top
     * row. In setXKKeypad they are slot numbers: shift 44, delete 54, refresh 55, symbol 56,
     * complete 58. The space and shift values are also used as positions in mXKKeyList, where the
     * space key is entry 53.
     */
    private final int QWERTY_KEYPAD_SHIFT_INDEX = 33;
    private final int QWERTY_KEYPAD_SPACE_INDEX = 42;
    private final int QWERTY_KEYPAD_DELETE_INDEX = 43;
    private final int QWERTY_KEYPAD_REFRESH_INDEX = 44;
    private final int QWERTY_KEYPAD_SYMBOL_INDEX = 45;
    private final int QWERTY_KEYPAD_COMPLETE_INDEX = 47;

    /**
     * The number and letter counts double as offsets into mXKKeypadIndexText. Number descriptions
     * start at 0, lower-case letters at 10, upper-case letters at 36, and symbols at 10 + 26 * 2 =
     * 62.
     */
    private final int QWERTY_KEYPAD_FUNCTION_KEY_COUNT = 6;
    private final int QWERTY_KEYPAD_NUMBER_KEY_COUNT = 10;
    private final int QWERTY_KEYPAD_QWERTY_KEY_COUNT = 26;
    private final int QWERTY_KEYPAD_SYMBOL_KEY_COUNT = 32;

    private final int QWERTY_KEYPAD_NUMBER_BLANK_COUNT = 1;
    private final int QWERTY_KEYPAD_QWERTY_BLANK_COUNT = 5;
    private final int QWERTY_KEYPAD_SYMBOL_FIRST_LINE_BLANK_COUNT = 1;
    private final int QWERTY_KEYPAD_SYMBOL_SECOND_LINE_BLANK_COUNT = 3;
    private final int QWERTY_KEYPAD_SYMBOL_THIRD_LINE_BLANK_COUNT = 3;
    private final int QWERTY_KEYPAD_SYMBOL_FOURTH_LINE_BLANK_COUNT = 3;
    private final int QWERTY_KEYPAD_SYMBOL_BLANK_COUNT = 10; // symbol keypad blank count

    private final int QWERTY_KEYPAD_KEY_COUNT = 36; // blank key is not count
    private final int QWERTY_KEYPAD_BLANK_COUNT = 6; // blank key count

    /**
     * Read from the edit text in initKeypad. Value 1 enables the dummy asterisk field and the
     * cancel button, and value 3 stops the complete key from finishing the activity.
     */
    private int mXKViewType = 0;
    /**
     * Set to 6 and 11 in initKeypad before initKeypadButton divides by them.
     */
    private int mKeypadRowCount = 0;
    private int mKeypadColumnCount = 0;

    /**
     * Filled by makeXKKeypadIndex and read by setQwertySymbolKeyIndex, which needs all 95 entries.
     */
    private int[] mXKKeypadIndex = null;
    private int mXKKeypadHeight = 0;
    private int mXKKeyWidth = 0;
    private int mXKKeyHeight = 0;
    private int mXKKeyWidthMargin = 0;
    private int mXKKeyHeightMargin = 0;
    private int mPopupWindowBackgroundID = 0;

    private String[] mXKKeypadIndexText = null;

    /**
     * In symbol mode the top row shows number images and rows 1 to 4 show symbol keys. Shift only
     * affects the letter rows and cannot be toggled while symbol mode is on.
     */
    private boolean mSymbolMode = false;
    private boolean mShiftMode = false;

    private ImageView mInputImageView = null;
    private Drawable mXKBlankLogoImage = null; // blank button background image

    private XKEditText mXKEditText = null;
    private EditText mDummyEditText = null;
    /**
     * Holds one asterisk per accepted key press for view type 1. Delete, long delete and refresh
     * keep it in step with the interface.
     */
    private StringBuffer mDummyBuffer = new StringBuffer();

    private XKCoreWrapper mXKCoreWrapper = null;
    private XKKeypadInterface mXKKeypadInterface = null;
    private XKKeypadResources mXKKeypadResources = null;
    private XKKeypadTopLayout mXKKeypadTopLayout = null;
    /**
     * Recreated on every accepted key press, so the preview image is reset only 5 seconds after
     * the last press.
     */
    private Timer mInputKeyTimer = null;

    /**
     * Non-null while a preview popup is shown. A new popup is created only when it is null, so
     * popups never stack.
     */
    private PopupWindow mXKPopupWindow = null;
    private ArrayList<LinearLayout> mKeypadLayoutList = null;
    private ArrayList<XKKeyButton> mXKKeyList = null;

    private String mAddSymbolLine = null;
    /**
     * Width of the extra top row, which shifts every base index. With 11 there are 54 key entries
     * (0 to 53) and 59 layout slots.
     */
    private int mAddSymbolCount = 11;

    private XKKeyButton mShiftButton = null;
    private XKKeyButton mDeleteButton = null;
    private XKKeyButton mRefreshButton = null;
    private XKKeyButton mSymbolButton = null;
    private XKKeyButton mCompleteButton = null;

    private Activity mActivity = null;
    private Context mContext = null;

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException here. The
     * activity supplies display metrics, resources, views by id and the result and finish calls.
     */
    public XKQwertySymbolKeypad(Context context) {
        mActivity = (Activity) context;
        this.mContext = context;
    }

    /**
     * Drops focus from every key so that setFirstButtonFocus can then move it to the first
     * non-blank key after a refresh or mode switch.
     */
    private void clearButtonFocus() {
        for (int i = 0; i < mXKKeyList.size(); i++) {
            XKKeyButton keyButton = mXKKeyList.get(i);
            keyButton.clearFocus();
        }
    }

    /**
     * Works out key sizes from the display and creates the five function buttons and the 54 key
     * entries. mKeypadRowCount and mKeypadColumnCount must already be non-zero because both are
     * divisors.
     */
    private void initKeypadButton() {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int windowWidth = displayMetrics.widthPixels;
        int windowHeight = displayMetrics.heightPixels;

        // The cast applies to the product before integer division. On a 1080 x 2000 display the
        // width margin is 1080 / 100 = 10 and the height margin is 1000 / 100 = 10.
        mXKKeyWidthMargin = (int) (windowWidth * 1.0f) / 100;
        mXKKeyHeightMargin = (int) (windowHeight * 0.5f) / 100;

        // Continuing the example: keypad height is 2000 * 45 / 100 = 900, key height is (900 - 7 *
        // 10) / 6 = 138, and key width is (1080 - 12 * 10) / 11 = 87. Remainders are dropped.
        mXKKeypadHeight = windowHeight * 45 / 100;
        mXKKeyHeight = (mXKKeypadHeight - (mKeypadRowCount + 1) * mXKKeyHeightMargin) / mKeypadRowCount;
        mXKKeyWidth = (windowWidth - (mKeypadColumnCount + 1) * mXKKeyWidthMargin) / mKeypadColumnCount;

        mXKKeyList = new ArrayList<XKKeyButton>();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mXKKeyHeight);

        layoutParams.weight = 1.0f;
        layoutParams.gravity = Gravity.CENTER;

        mRefreshButton = new XKKeyButton(mContext);
        mDeleteButton = new XKKeyButton(mContext);
        mCompleteButton = new XKKeyButton(mContext);
        mShiftButton = new XKKeyButton(mContext);
        mSymbolButton = new XKKeyButton(mContext);

        // Refresh, shift and symbol share one params object with a right margin, because the keys
        // that follow them (entry 44 and the space key) get no left margin. Complete and delete
        // get a separate object with a left margin instead.
        layoutParams.rightMargin = mXKKeyWidthMargin;

        mRefreshButton.setLayoutParams(layoutParams);
        mShiftButton.setLayoutParams(layoutParams);
        mSymbolButton.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mXKKeyHeight);

        layoutParams.weight = 1.0f;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = mXKKeyWidthMargin;

        mCompleteButton.setLayoutParams(layoutParams);
        mDeleteButton.setLayoutParams(layoutParams);

        // key buttons up to and including the space key
        int keypadIndexCount = QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount + 1;
        int spaceIndex = QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount;

        for (int i = 0; i < keypadIndexCount; i++) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mXKKeyHeight);

            layoutParams.weight = 1.0f;
            layoutParams.gravity = Gravity.CENTER;

            // The first entry of each 11-wide block and the space key get no left margin. For
            // entry 44 and the space key, the gap comes from the shift and symbol buttons' right
            // margins.
            if (i % mKeypadColumnCount == 0 || i == spaceIndex)
                layoutParams.leftMargin = 0;
            else
                layoutParams.leftMargin = mXKKeyWidthMargin;

            XKKeyButton keyButton = new XKKeyButton(mContext);

            // Each new key is reset before use. setQwertySymbolKeyIndex resets all keys again
            // before giving them indices.
            keyButton.initKeyButton();
            keyButton.setLayoutParams(layoutParams);

            mXKKeyList.add(keyButton);
        }
    }

    /**
     * Linear search over the first arraySize entries that stops at the first match. It returns
     * false when arraySize is 0.
     */
    private boolean isBlankIndex(int[] blankArray, int arraySize, int index) {
        boolean blankIndex = false;

        for (int i = 0; i < arraySize; i++) {
            if (blankArray[i] == index) {
                blankIndex = true;
                break;
            }
        }

        return blankIndex;
    }

    /**
     * Decodes the resource at ARGB_8888 and scales it with filtering to exactly width x height. A
     * NullPointerException, such as from scaling a bitmap that failed to decode, is swallowed and
     * null is returned. Callers treat null as no image.
     */
    private Drawable resizeBackgroundImage(int imageID, int width, int height) {
        Drawable resizeDrawable = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap decodedImage = BitmapFactory.decodeResource(mActivity.getResources(), imageID, options);
            Bitmap resizeImage = Bitmap.createScaledBitmap(decodedImage, width, height, true);

            resizeDrawable = new BitmapDrawable(mActivity.getResources(), resizeImage);
        } catch (NullPointerException npe) {
        }

        return resizeDrawable;
    }

    /**
     * Draws blankCount distinct values from getRandom(min, max), retrying on duplicates, and
     * writes them into blankArray starting at index. The range must be able to yield blankCount
     * distinct values or the retry loop never ends, and blankArray needs room for index +
     * blankCount entries.
     */
    private void setBlankIndex(int[] blankArray, int min, int max, int index, int blankCount) {
        int[] randomRangeBlankArray = new int[blankCount];
        ArrayList<Integer> blankTmpArray = new ArrayList<>();

        for (int i = 0; i < blankCount; i++) {
            while (true) {
                int removeIndex = mXKKeypadInterface.getRandom(min, max);

                // indexOf compares with equals, so a repeated value is caught for any magnitude,
                // not only for cached Integer objects.
                if (blankTmpArray.indexOf(Integer.valueOf(removeIndex)) == -1) {
                    blankTmpArray.add(removeIndex);
                    break;
                }
            }
        }

        for (int i = 0; i < randomRangeBlankArray.length; i++)
            randomRangeBlankArray[i] = blankTmpArray.get(i);

        int arrayIndex = index;
        int arraySize = blankCount;

        for (int i = 0; i < arraySize; i++)
            blankArray[arrayIndex + i] = randomRangeBlankArray[i];
    }

    /**
     * Paints the letter entries 22 to 52, from 10 + 1 + 11 up to 42 + 11 exclusive, and is called
     * only outside symbol mode. Images are used in order by the non-blank keys only, so the 26
     * letter images fill the 31 entries around the blanks.
     */
    private void setCharacterButtonImages() {
        int imageIDIndex = 0;

        int imageIDEndIndex = QWERTY_KEYPAD_SPACE_INDEX;
        int imageIDStartIndex = QWERTY_KEYPAD_NUMBER_KEY_COUNT + 1;

        imageIDStartIndex += mAddSymbolCount;
        imageIDEndIndex += mAddSymbolCount;

        int[] qwertyKeypadImageIDs = null;
        int[] clickedKeypadImageIDs = null;

        if (mShiftMode) {
            qwertyKeypadImageIDs = mXKKeypadResources.getUpperQwertyImageIDs();
            clickedKeypadImageIDs = mXKKeypadResources.getClickedUpperQwertyImageIDs();

            // Upper-case descriptions start at 36 and lower-case at 10. This is the same offset of
            // 26 that setQwertySymbolKeyIndex uses to pair each key's first and second index.
            imageIDIndex = QWERTY_KEYPAD_NUMBER_KEY_COUNT + QWERTY_KEYPAD_QWERTY_KEY_COUNT;
        } else {
            qwertyKeypadImageIDs = mXKKeypadResources.getLowerQwertyImageIDs();
            clickedKeypadImageIDs = mXKKeypadResources.getClickedLowerQwertyImageIDs();

            imageIDIndex = QWERTY_KEYPAD_NUMBER_KEY_COUNT;
        }

        int backgroundImageIndex = 0;
        Drawable backgroundDrawable = null;

        for (int index = imageIDStartIndex; index < imageIDEndIndex; index++) {
            mXKKeyList.get(index).setShiftMode(mShiftMode);
            mXKKeyList.get(index).setSymbolMode(mSymbolMode);

            // -1 marks a blank key. It gets the supplied logo or the scaled blank image and no
            // accessibility text, and without any image it is given the plain key size so it still
            // fills one key's space.
            if (mXKKeyList.get(index).getIndex() == -1) {
                if (mXKBlankLogoImage != null)
                    backgroundDrawable = mXKBlankLogoImage;
                else
                    backgroundDrawable = resizeBackgroundImage(mXKKeypadResources.getBlankImageID(), mXKKeyWidth, mXKKeyHeight);

                if (backgroundDrawable == null) {
                    mXKKeyList.get(index).setWidth(mXKKeyWidth);
                    mXKKeyList.get(index).setHeight(mXKKeyHeight);
                }

                mXKKeyList.get(index).setBackgroundDrawable(backgroundDrawable);
                mXKKeyList.get(index).setContentDescription(null);
            } else {
                backgroundDrawable = resizeBackgroundImage(qwertyKeypadImageIDs[backgroundImageIndex], mXKKeyWidth, mXKKeyHeight);

                mXKKeyList.get(index).setBackgroundDrawable(backgroundDrawable);
                mXKKeyList.get(index).setClickedImageID(clickedKeypadImageIDs[backgroundImageIndex]);
                mXKKeyList.get(index).setContentDescription(mXKKeypadIndexText[imageIDIndex]);

                // Both counters advance only on non-blank keys, so blanks never use up an image or
                // a description.
                backgroundImageIndex += 1;
                imageIDIndex += 1;
            }
        }
    }

    /**
     * Rebuilt on every repaint, because which keys read as blank can change. Blank keys lose their
     * click listener and cannot take focus or clicks, other keys get click and touch listeners,
     * and the function buttons' listeners are replaced each time.
     */
    private void setClickedEvent() {
        for (int i = 0; i < mXKKeyList.size(); i++) {
            final XKKeyButton keyButton = mXKKeyList.get(i);

            if (keyButton.getIndex() == -1) {
                keyButton.setOnClickListener(null);

                keyButton.setFocusable(false);
                keyButton.setFocusableInTouchMode(false);
                keyButton.setClickable(false);
            } else {
                keyButton.setFocusable(true);
                keyButton.setFocusableInTouchMode(true);
                keyButton.setClickable(true);

                keyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int keypadMaxLength = mXKEditText.getKeypadMaxLength();
                        // A Handler made in onClick binds to the UI thread's looper. The Timer
                        // task runs on its own thread and posts the image reset back through this
                        // Handler instead of touching views directly.
                        final Handler handler = new Handler();

                        XKKeyButton keyButton = (XKKeyButton) v;

                        // Presses beyond the edit text's maximum length are dropped before any
                        // timer, preview or buffer change, so the asterisk buffer never runs ahead
                        // of the core's count.
                        if (mXKCoreWrapper.getIndexCount() == keypadMaxLength)
                            return;

                        // Cancelling the previous timer means only the newest countdown survives.
                        // For example, presses at 0 s and 3 s reset the preview at 8 s.
                        if (mInputKeyTimer != null) {
                            mInputKeyTimer.cancel();
                            mInputKeyTimer.purge();
                            mInputKeyTimer = null;
                        }

                        mInputKeyTimer = new Timer();

                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Tests the top layout but writes to mInputImageView;
                                        // initKeypad sets both together.
                                        if (mXKKeypadTopLayout != null)
                                            mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
                                    }
                                });
                            }
                        };

                        mInputKeyTimer.schedule(timerTask, 5000);

                        if (mXKKeypadTopLayout != null)
                            mInputImageView.setImageResource(keyButton.getClickedImageID());

                        // The interface receives the pressed key itself and reads the index it
                        // carries.
                        mXKKeypadInterface.getIndexData(keyButton);

                        if (mXKViewType == 1) {
                            mDummyBuffer.append("*");
                            mDummyEditText.setText(mDummyBuffer);
                        }
                    }
                });

                keyButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        XKKeyButton keyButton = (XKKeyButton) v;
                        int action = event.getAction();

                        // Multi-touch gestures are not consumed and produce neither a preview nor
                        // a click.
                        if (event.getPointerCount() > 1)
                            return false;

                        // A press on a non-blank key shows the enlarged preview. The null check
                        // keeps a second popup from opening while one is shown.
                        if (action == MotionEvent.ACTION_DOWN && keyButton.getIndex() != -1) {
                            if (mXKPopupWindow == null)
                                showPopupWindow(keyButton);
                        } else if (action == MotionEvent.ACTION_UP) {
                            if (mXKPopupWindow != null) {
                                mXKPopupWindow.dismiss();
                                mXKPopupWindow = null;
                            }

                            // The listener returns true for every single-finger event, so the
                            // click listener above runs only through this performClick on release,
                            // wherever the finger ends up.
                            keyButton.performClick();
                        }

                        return true;
                    }
                });
            }
        }

        // Starts fresh input. It clears the asterisk buffer and the interface's collected data,
        // fetches a new index array, repaints with new blank positions and refocuses. The E2E
        // session timer restarts only when an E2E URL is set.
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mXKViewType == 1) {
                    mDummyBuffer.setLength(0);
                    mDummyEditText.setText(mDummyBuffer);
                }

                mXKKeypadInterface.clearIndex();

                makeXKKeypadIndex();
                setXKKeypadButtonImage();
                clearButtonFocus();
                setFirstButtonFocus();

                if (mXKKeypadTopLayout != null) {
                    mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());

                    if (mXKEditText.getE2EURL() != null)
                        mXKKeypadTopLayout.refreshSessionTimer(mXKCoreWrapper.getE2ESessionTime());
                }
            }
        });

        // Removes one entry. The asterisk buffer is trimmed only when it is non-empty, but
        // deleteIndex is called in every case.
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mXKViewType == 1) {
                    int bufferSize = mDummyBuffer.length();

                    if (bufferSize > 0) {
                        mDummyBuffer.deleteCharAt(bufferSize - 1);
                        mDummyEditText.setText(mDummyBuffer);
                    }
                }

                mXKKeypadInterface.deleteIndex();

                if (mXKKeypadTopLayout != null)
                    mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
            }
        });

        mDeleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mXKViewType == 1) {
                    mDummyBuffer.setLength(0);
                    mDummyEditText.setText(mDummyBuffer);
                }

                if (mXKKeypadTopLayout != null)
                    mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());

                mXKKeypadInterface.clearIndex();

                // Returning false leaves the long press unconsumed, so the ordinary delete click
                // still fires on release after everything has been cleared.
                return false;
            }
        });

        mCompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session timer ends only when both the top layout and an E2E URL exist. The
                // activity's own intent is returned as the result.
                String e2eURL = mXKEditText.getE2EURL();

                if (mXKKeypadTopLayout != null && e2eURL != null)
                    mXKKeypadTopLayout.endSessionTimer();

                // finish with RESULT_OK unless the view type is 3
                if (mXKViewType != 3) {
                    Intent intent = mActivity.getIntent();

                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                }
            }
        });

        mShiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored in symbol mode, where no letter keys are shown. The shift image and
                // label follow the flag on the next repaint.
                if (mSymbolMode)
                    return;

                mShiftMode = !mShiftMode;

                setXKKeypadButtonImage();

                if (mXKKeypadTopLayout != null)
                    mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
            }
        });

        mSymbolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repaints every key with the new symbol flag and moves focus to the first key
                // whose getIndex is not -1.
                mSymbolMode = !mSymbolMode;

                setXKKeypadButtonImage();
                clearButtonFocus();
                setFirstButtonFocus();

                if (mXKKeypadTopLayout != null)
                    mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
            }
        });
    }

    /**
     * Wide keys span the keys they replace plus the gaps between them. With key width 87 and
     * margin 10, refresh and symbol are 2 * 87 + 10 = 184, complete is 281 and space is 378, so
     * the bottom row's 2 + 2 + 4 + 3 widths match the 11 columns above.
     */
    private void setFunctionButtonImages() {
        Drawable backgroundDrawable = null;

        int resizeWidth = mXKKeyWidth * 2 + mXKKeyWidthMargin;

        // refresh
        backgroundDrawable = resizeBackgroundImage(mXKKeypadResources.getRefreshImageID(), resizeWidth, mXKKeyHeight);

        mRefreshButton.setBackgroundDrawable(backgroundDrawable);
        // Function-key labels are fixed strings set here, not taken from mXKKeypadIndexText.
        mRefreshButton.setContentDescription("리프레쉬");

        // symbol
        backgroundDrawable = resizeBackgroundImage(mXKKeypadResources.getSymbolImageID(), resizeWidth, mXKKeyHeight);

        mSymbolButton.setBackgroundDrawable(backgroundDrawable);
        mSymbolButton.setContentDescription("특수문자 전환");

        resizeWidth = mXKKeyWidth * 3 + mXKKeyWidthMargin * 2;

        // complete
        backgroundDrawable = resizeBackgroundImage(mXKKeypadResources.getCloseImageID(), resizeWidth, mXKKeyHeight);

        mCompleteButton.setBackground(backgroundDrawable);
        mCompleteButton.setContentDescription("엔터");

        resizeWidth = mXKKeyWidth * 4 + mXKKeyWidthMargin * 3;

        backgroundDrawable = resizeBackgroundImage(mXKKeypadResources.getSpaceImageID(), resizeWidth, mXKKeyHeight);
        // The space key is entry 53 of mXKKeyList, so it gets its image, pressed image and label
        // here and is clicked through the same listener as the character keys.
        mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount).setBackgroundDrawable(backgroundDrawable);
        mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount).setClickedImageID(mXKKeypadResources.getClickedSpaceImageID());
        mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount).setContentDescription("스페이스");

        // shift
        if (mShiftMode) {
            // The shift image and label reflect the current flag, which is why every shift toggle
            // triggers a full repaint.
            backgroundDrawable = resizeBackgroundImage(mXKKeypadResources.getShiftImageOnID(), mXKKeyWidth, mXKKeyHeight);

            mShiftButton.setContentDescription("소문자변경");
        } else {
            backgroundDrawable = resizeBackgroundImage(mXKKeypadResources.getmShiftImageOffID(), mXKKeyWidth, mXKKeyHeight);

            mShiftButton.setContentDescription("대문자변경");
        }

        mShiftButton.setBackground(backgroundDrawable);

        // delete
        backgroundDrawable = resizeBackgroundImage(mXKKeypadResources.getDeleteImageID(), mXKKeyWidth, mXKKeyHeight);

        mDeleteButton.setBackground(backgroundDrawable);
        mDeleteButton.setContentDescription("백스페이스");
    }

    /**
     * Paints the 11 number entries: 0 to 10 in symbol mode and 11 to 21 otherwise. Descriptions
     * start at text index 0.
     */
    private void setNumberButtonImages() {
        int keyButtonIndex = 0;
        int imageIDStartIndex = 0;
        int imageIDEndIndex = QWERTY_KEYPAD_NUMBER_KEY_COUNT + QWERTY_KEYPAD_NUMBER_BLANK_COUNT;
        int imageIDIndex = 0;

        // In symbol mode the start stays at 0 and the end at 11.
        if (mSymbolMode)
            imageIDEndIndex = QWERTY_KEYPAD_NUMBER_KEY_COUNT + QWERTY_KEYPAD_NUMBER_BLANK_COUNT;
        else {
            imageIDStartIndex = mAddSymbolCount;
            imageIDEndIndex += mAddSymbolCount;
        }

        int[] numberKeypadImageIDs = mXKKeypadResources.getNumberQwertyImageIDs();
        int[] clickedKeypadImageIDs = mXKKeypadResources.getClickedNumberQwertyImageIDs();

        for (int index = imageIDStartIndex; index < imageIDEndIndex; index++) {
            mXKKeyList.get(index).setSymbolMode(mSymbolMode);

            // Blank entries are handled as in setCharacterButtonImages.
            if (mXKKeyList.get(index).getIndex() == -1) {
                Drawable backgroundDrawable = null;

                if (mXKBlankLogoImage != null)
                    backgroundDrawable = mXKBlankLogoImage;
                else
                    backgroundDrawable = resizeBackgroundImage(mXKKeypadResources.getBlankImageID(), mXKKeyWidth, mXKKeyHeight);

                if (backgroundDrawable == null) {
                    mXKKeyList.get(index).setWidth(mXKKeyWidth);
                    mXKKeyList.get(index).setHeight(mXKKeyHeight);
                }

                mXKKeyList.get(index).setBackground(backgroundDrawable);
                mXKKeyList.get(index).setContentDescription(null);
            } else {
                Drawable backgroundDrawable = resizeBackgroundImage(numberKeypadImageIDs[keyButtonIndex], mXKKeyWidth, mXKKeyHeight);

                mXKKeyList.get(index).setBackgroundDrawable(backgroundDrawable);
                mXKKeyList.get(index).setClickedImageID(clickedKeypadImageIDs[keyButtonIndex]);
                mXKKeyList.get(index).setContentDescription(mXKKeypadIndexText[imageIDIndex]);

                keyButtonIndex += 1;
                imageIDIndex += 1;
            }
        }
    }

    /**
     * Maps the index array onto the 54 key entries as three values per key. The first and second
     * index are blanked at 7 random positions from blankKeyArray. The text index is blanked
     * separately at 11 positions from imageResBlankKeyArray. data needs at least 95 entries, since
     * the text counter runs to 94 and the paired second index reaches 35 + 26 = 61.
     */
    private void setQwertySymbolKeyIndex(int[] data) {
        int[] blankKeyArray = new int[QWERTY_KEYPAD_BLANK_COUNT + QWERTY_KEYPAD_SYMBOL_FIRST_LINE_BLANK_COUNT];
        int[] imageResBlankKeyArray = new int[11];

        int keyIndex = 62;
        int numberIndex = 62;
        int imageResIndex = 0;

        int totalButtonIndex = 0;
        int firstIndex = -1;
        int secondIndex = 0;
        int textIndex = -1;

        // Every key is reset first so that values from the previous layout don't remain on entries
        // that are now blank.
        for (int i = 0; i < mXKKeyList.size(); i++)
            mXKKeyList.get(i).initKeyButton();

        // initRandom comes before every getRandom call for this layout.
        mXKKeypadInterface.initRandom();

        // blank keys per keypad row
        setBlankIndex(blankKeyArray, 0, 10, 0, 1);
        // Together with the call above, these give one blank in each of rows 0 to 2 and two in
        // each of rows 3 and 4, filling all 7 slots. Row 4 spans only entries 44 to 52 because
        // shift and delete take its other two places.
        setBlankIndex(blankKeyArray, 11, 21, 1, 1);
        setBlankIndex(blankKeyArray, 22, 32, 2, 1);
        setBlankIndex(blankKeyArray, 33, 43, 3, 2);
        setBlankIndex(blankKeyArray, 44, 52, 5, 2);

        // Text-index blanks: one each in rows 0 and 1 and three in each of rows 2 to 4, 11 in all.
        // The do-while loops redraw until a row's picks differ. They are drawn independently of
        // blankKeyArray, so the two blank sets can land on different keys.
        imageResBlankKeyArray[0] = mXKKeypadInterface.getRandom(0, 10);
        imageResBlankKeyArray[1] = mXKKeypadInterface.getRandom(11, 21);
        imageResBlankKeyArray[2] = mXKKeypadInterface.getRandom(22, 32);

        do {
            imageResBlankKeyArray[3] = mXKKeypadInterface.getRandom(22, 32);
        } while (imageResBlankKeyArray[3] == imageResBlankKeyArray[2]);

        do {
            imageResBlankKeyArray[4] = mXKKeypadInterface.getRandom(22, 32);
        } while (imageResBlankKeyArray[4] == imageResBlankKeyArray[2] || imageResBlankKeyArray[4] == imageResBlankKeyArray[3]);

        imageResBlankKeyArray[5] = mXKKeypadInterface.getRandom(33, 43);

        do {
            imageResBlankKeyArray[6] = mXKKeypadInterface.getRandom(33, 43);
        } while (imageResBlankKeyArray[6] == imageResBlankKeyArray[5]);

        do {
            imageResBlankKeyArray[7] = mXKKeypadInterface.getRandom(33, 43);
        } while (imageResBlankKeyArray[7] == imageResBlankKeyArray[5] || imageResBlankKeyArray[7] == imageResBlankKeyArray[6]);

        imageResBlankKeyArray[8] = mXKKeypadInterface.getRandom(44, 52);

        do {
            imageResBlankKeyArray[9] = mXKKeypadInterface.getRandom(44, 52);
        } while (imageResBlankKeyArray[9] == imageResBlankKeyArray[8]);

        do {
            imageResBlankKeyArray[10] = mXKKeypadInterface.getRandom(44, 52);
        } while (imageResBlankKeyArray[10] == imageResBlankKeyArray[8] || imageResBlankKeyArray[10] == imageResBlankKeyArray[9]);

        // Covers all 54 entries, the space key at 53 included.
        for (int i = 0; i < QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount + 1; i++) {
            if (isBlankIndex(blankKeyArray, 7, i)) {
                firstIndex = -1;
                secondIndex = -1;
            } else if (i == QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount) {
                // space key keeps the previous second index
                firstIndex = data[keyIndex];
            } else if (i < mAddSymbolCount) {
                // Top-row keys take consecutive entries from 62 for both indices. With one blank
                // in the row, the 10 non-blank keys use data[62] to data[71].
                firstIndex = data[numberIndex];
                secondIndex = firstIndex;

                ++numberIndex;
            } else {
                // Each remaining key takes the next entry and the one 26 after it. With 6 blanks
                // among entries 11 to 52 there are 36 such keys, so the first index reaches
                // data[35] and the second reaches data[61].
                firstIndex = data[totalButtonIndex];
                secondIndex = data[totalButtonIndex + QWERTY_KEYPAD_QWERTY_KEY_COUNT];

                ++totalButtonIndex;
            }

            // keypad button image resource index
            textIndex = -1;

            // Top-row text takes data[0] onward (10 keys, so 0 to 9). Every other non-blank text
            // takes data[62] onward: 43 entries minus 10 blanks is 33, ending at data[94]. The
            // space key is never blanked here and reads keyIndex 94 for both its first and text
            // index.
            if (!isBlankIndex(imageResBlankKeyArray, 11, i)) {
                if (i < mAddSymbolCount) {
                    textIndex = data[imageResIndex];
                    ++imageResIndex;
                } else {
                    textIndex = data[keyIndex];
                    ++keyIndex;
                }
            }

            mXKKeyList.get(i).setIndex(firstIndex, secondIndex, textIndex);
        }
    }

    /**
     * Paints symbol images on entries 0 to 10 outside symbol mode and on 11 to 52 in symbol mode.
     * Both cases start from the first symbol image and from text index 62.
     */
    private void setSymbolButtonImages() {
        int keyButtonIndex = 0;

        int imageIDStartIndex = 0;
        int imageIDEndIndex = mAddSymbolCount;
        int imageIDIndex = QWERTY_KEYPAD_NUMBER_KEY_COUNT + QWERTY_KEYPAD_QWERTY_KEY_COUNT * 2;

        if (mSymbolMode) {
            imageIDStartIndex = mAddSymbolCount;
            // The end becomes 11 + 42 = 53, exclusive.
            imageIDEndIndex += QWERTY_KEYPAD_SPACE_INDEX;
        }

        int[] symbolKeypadImageIDs = mXKKeypadResources.getSymbolImageIDs();
        int[] clickedKeypadImageIDs = mXKKeypadResources.getClickedSymbolImageIDs();

        for (int index = imageIDStartIndex; index < imageIDEndIndex; index++) {
            mXKKeyList.get(index).setSymbolMode(mSymbolMode);

            if (mXKKeyList.get(index).getIndex() == -1) {
                Drawable backgroundDrawable = null;

                if (mXKBlankLogoImage != null)
                    backgroundDrawable = mXKBlankLogoImage;
                else
                    backgroundDrawable = resizeBackgroundImage(mXKKeypadResources.getBlankImageID(), mXKKeyWidth, mXKKeyHeight);

                if (backgroundDrawable == null) {
                    mXKKeyList.get(index).setWidth(mXKKeyWidth);
                    mXKKeyList.get(index).setHeight(mXKKeyHeight);
                }

                mXKKeyList.get(index).setBackgroundDrawable(backgroundDrawable);
                mXKKeyList.get(index).setContentDescription(null);
            } else {
                Drawable backgroundDrawable = resizeBackgroundImage(symbolKeypadImageIDs[keyButtonIndex], mXKKeyWidth, mXKKeyHeight);

                mXKKeyList.get(index).setBackgroundDrawable(backgroundDrawable);
                mXKKeyList.get(index).setClickedImageID(clickedKeypadImageIDs[keyButtonIndex]);
                mXKKeyList.get(index).setContentDescription(mXKKeypadIndexText[imageIDIndex]);

                keyButtonIndex += 1;
                imageIDIndex += 1;
            }
        }
    }

    /**
     * Shows an enlarged copy of the key's pressed image in a popup that covers the key and one key
     * height above it, framed on the left, right or centre depending on the key's column. The
     * space key gets no popup.
     */
    private void showPopupWindow(XKKeyButton keyButton) {
        int keyPosition = mXKKeyList.indexOf(keyButton);

        if (keyPosition == QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount) // space key
            return;

        LinearLayout linearLayout = new LinearLayout(mContext);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        linearLayout.setPadding(0, 10, 0, 0);

        Drawable backgroundDrawable = resizeBackgroundImage(keyButton.getClickedImageID(), mXKKeyWidth, mXKKeyHeight);

        ImageView imageView = new ImageView(mContext);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        imageView.setLayoutParams(layoutParams);
        imageView.setBackgroundDrawable(backgroundDrawable);

        linearLayout.addView(imageView);

        mXKPopupWindow = new PopupWindow(linearLayout);

        int xOffset = 0;
        int yOffset = 0;
        int width = 0;
        int height = 0;

        int orientation = mActivity.getResources().getConfiguration().orientation;

        // showAsDropDown anchors the popup's top to the key's bottom edge. An offset of minus two
        // key heights with a height of two key heights puts the popup's bottom level with the
        // key's bottom.
        yOffset = 0 - mXKKeyHeight * 2;

        height = mXKKeyHeight * 2;
        // Portrait uses two key widths and landscape 1.65. With key width 87 that is 174 or 87 +
        // 56 = 143.
        width = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? (mXKKeyWidth + (mXKKeyWidth * 65 / 100)) : mXKKeyWidth * 2;

        mXKPopupWindow.setHeight(height);
        mXKPopupWindow.setWidth(width);

        int keypadColumnCount = mKeypadColumnCount - 1;

        // Keys in the first column use the left frame, aligned with the key's left edge. Entry 44
        // is excluded because it sits after the shift button rather than at the row edge.
        if (keyPosition % mKeypadColumnCount == 0 && keyPosition != QWERTY_KEYPAD_SHIFT_INDEX + mAddSymbolCount) {
            mPopupWindowBackgroundID = mXKKeypadResources.getQwertyLeftMagImageID();

            xOffset = 0;
        } else if (keyPosition % mKeypadColumnCount == keypadColumnCount) {
            mPopupWindowBackgroundID = mXKKeypadResources.getQwertyRightMagImageID();

            xOffset = mXKKeyWidth;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                xOffset = width - mXKKeyWidth;

            xOffset = 0 - xOffset;
        } else {
            // Other keys are centred by half the extra width: -(87 / 2) = -43 in portrait and
            // -(143 - 87) / 2 = -28 in landscape.
            mPopupWindowBackgroundID = mXKKeypadResources.getQwertyCenterMagImageID();

            xOffset = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? (width - mXKKeyWidth) : mXKKeyWidth;
            xOffset /= 2;
            xOffset = 0 - xOffset;
        }

        backgroundDrawable = resizeBackgroundImage(mPopupWindowBackgroundID, width, height);

        linearLayout.setBackgroundDrawable(backgroundDrawable);
        mXKPopupWindow.setContentView(linearLayout);

        // getIdentifier returns 0 when no style of that name exists in the app package.
        int popupAnimationStyleID = mActivity.getResources().getIdentifier("XKKeypadAnimations.PopupWindow",
                "style", mActivity.getPackageName());

        mXKPopupWindow.setAnimationStyle(popupAnimationStyleID); // PopupWindow Animating set
        mXKPopupWindow.showAsDropDown(keyButton, xOffset, yOffset);
    }

    /**
     * Recomputes sizes with the same formulas as initKeypadButton, applies them to the existing
     * rows and buttons, then repaints so images are rescaled. It needs initKeypad to have run, and
     * its casts rely on the RelativeLayout and LinearLayout params this class assigned.
     */
    public void changeConfiguration() {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int windowWidth = displayMetrics.widthPixels;
        int windowHeight = displayMetrics.heightPixels;

        mXKKeyWidthMargin = (int) (windowWidth * 1.0f) / 100;
        mXKKeyHeightMargin = (int) (windowHeight * 0.5f) / 100;

        mXKKeypadHeight = windowHeight * 45 / 100;
        mXKKeyHeight = (mXKKeypadHeight - (mKeypadRowCount + 1) * mXKKeyHeightMargin) / mKeypadRowCount;
        mXKKeyWidth = (windowWidth - (mKeypadColumnCount + 1) * mXKKeyWidthMargin) / mKeypadColumnCount;

        RelativeLayout.LayoutParams relativeLayoutParams = null;
        LinearLayout linearLayout = null;

        for (int i = 0; i < mKeypadLayoutList.size(); i++) {
            linearLayout = mKeypadLayoutList.get(i);
            relativeLayoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            relativeLayoutParams.topMargin = mXKKeyHeightMargin;

            linearLayout.setLayoutParams(relativeLayoutParams);

            // Only the last row gets bottom padding, as in initKeypad.
            if (i == mKeypadRowCount - 1)
                linearLayout.setPadding(mXKKeyWidthMargin, 0, mXKKeyWidthMargin, mXKKeyHeightMargin);
            else
                linearLayout.setPadding(mXKKeyWidthMargin, 0, mXKKeyWidthMargin, 0);
        }

        LinearLayout.LayoutParams linearLayoutParams = null;

        for (int i = 0; i < mXKKeyList.size(); i++) {
            linearLayoutParams = (LinearLayout.LayoutParams) mXKKeyList.get(i).getLayoutParams();
            linearLayoutParams.height = mXKKeyHeight;

            if (i % mKeypadColumnCount == 0 || i == QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount)
                linearLayoutParams.leftMargin = 0;
            else
                linearLayoutParams.leftMargin = mXKKeyWidthMargin;

            mXKKeyList.get(i).setLayoutParams(linearLayoutParams);
        }

        linearLayoutParams = (LinearLayout.LayoutParams) mRefreshButton.getLayoutParams();
        linearLayoutParams.height = mXKKeyHeight;
        linearLayoutParams.rightMargin = mXKKeyWidthMargin;

        mRefreshButton.setLayoutParams(linearLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams) mShiftButton.getLayoutParams();
        linearLayoutParams.height = mXKKeyHeight;
        linearLayoutParams.rightMargin = mXKKeyWidthMargin;

        mShiftButton.setLayoutParams(linearLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams) mSymbolButton.getLayoutParams();
        linearLayoutParams.height = mXKKeyHeight;
        linearLayoutParams.rightMargin = mXKKeyWidthMargin;

        mSymbolButton.setLayoutParams(linearLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams) mDeleteButton.getLayoutParams();
        linearLayoutParams.height = mXKKeyHeight;
        linearLayoutParams.leftMargin = mXKKeyWidthMargin;

        mDeleteButton.setLayoutParams(linearLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams) mCompleteButton.getLayoutParams();
        // The complete key's left margin is reset, and its right margin stays 0 from creation.
        linearLayoutParams.height = mXKKeyHeight;

        linearLayoutParams.leftMargin = mXKKeyWidthMargin;
        mCompleteButton.setLayoutParams(linearLayoutParams);

        setXKKeypadButtonImage();
    }

    /**
     * 45% of the display height from the last size calculation, and 0 before initKeypad.
     */
    public int getXKKeypadHeight() {
        return mXKKeypadHeight;
    }

    /**
     * Returns the live list of six rows. Their RelativeLayout params with BELOW rules expect a
     * RelativeLayout parent.
     */
    public ArrayList<LinearLayout> getXKKeypadLayoutList() {
        return mKeypadLayoutList;
    }

    /**
     * Needs setXKEditText first, plus setXKCoreWrapper for the interface. It builds resources, the
     * interface, the optional preview area and, for view type 1, the cancel button, then creates
     * the key buttons and six empty rows. Keys go into the rows only in setXKKeypad.
     */
    public void initKeypad() {
        mXKViewType = mXKEditText.getKeypadViewType();

        mXKKeypadResources = new XKKeypadResources(mActivity);
        mXKKeypadInterface = new XKKeypadInterface(mXKEditText, mXKCoreWrapper);

        mXKKeypadInterface.clearIndex();

        // The top layout is optional, and every preview update checks it for null.
        mXKKeypadTopLayout = (XKKeypadTopLayout) mActivity.findViewById
                (mActivity.getResources().getIdentifier("xk_keypad_top_layout", "id", mActivity.getPackageName()));

        if (mXKKeypadTopLayout != null) {
            mInputImageView = mXKKeypadTopLayout.getInputImageView();
            mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
        }

        if (mXKViewType == 1) {
            ImageButton cancelButton = (ImageButton) mActivity.findViewById
                    (mActivity.getResources().getIdentifier("cancel_button", "id", mActivity.getPackageName()));

            if (cancelButton != null) {
                cancelButton.setContentDescription("닫기");
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel stops any pending preview reset, clears collected input, ends an
                        // E2E session, and finishes with RESULT_CANCELED.
                        if (mInputKeyTimer != null) {
                            mInputKeyTimer.cancel();
                            mInputKeyTimer.purge();
                            mInputKeyTimer = null;
                        }

                        mXKKeypadInterface.clearIndex();

                        if (mXKKeypadTopLayout != null && mXKEditText.getE2EURL() != null)
                            mXKKeypadTopLayout.endSessionTimer();

                        Intent intent = mActivity.getIntent();

                        mActivity.setResult(Activity.RESULT_CANCELED, intent);
                        mActivity.finish(); // cancel return
                    }
                });
            }
        }

        mKeypadLayoutList = new ArrayList<LinearLayout>();

        // Set before initKeypadButton, which divides by both values.
        mKeypadRowCount = 6;
        mKeypadColumnCount = 11;

        initKeypadButton();

        for (int i = 0; i < mKeypadRowCount; i++) {
            LinearLayout linearLayout = new LinearLayout(mContext);

            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Each row is placed below the previous row's id, so rows must be created in order.
            if (i != 0)
                relativeLayoutParams.addRule(RelativeLayout.BELOW, mKeypadLayoutList.get(i - 1).getId());

            relativeLayoutParams.topMargin = mXKKeyHeightMargin;

            // The id comes from the params object's hashCode, and the next row's BELOW rule refers
            // to it.
            linearLayout.setId(relativeLayoutParams.hashCode());
            linearLayout.setLayoutParams(relativeLayoutParams);

            if (i == mKeypadRowCount - 1)
                linearLayout.setPadding(mXKKeyWidthMargin, 0, mXKKeyWidthMargin, mXKKeyHeightMargin);
            else
                linearLayout.setPadding(mXKKeyWidthMargin, 0, mXKKeyWidthMargin, 0);

            mKeypadLayoutList.add(linearLayout);
        }
    }

    /**
     * Fetches a new 95-entry index array, through the E2E variant when the edit text has an E2E
     * URL, maps it onto the keys and fills the 95 description texts. It returns getIndexText's
     * result and must run after initKeypad and before the first setXKKeypadButtonImage, which
     * reads mXKKeypadIndexText.
     */
    public int makeXKKeypadIndex() {
        int size = 95;

        mXKKeypadIndex = new int[size];

        String e2eURL = mXKEditText.getE2EURL();

        if (e2eURL != null)
            mXKKeypadInterface.makeIndexE2E(mXKKeypadIndex, size, 0, e2eURL);
        else
            mXKKeypadInterface.makeIndex(mXKKeypadIndex, size, 0);

        setQwertySymbolKeyIndex(mXKKeypadIndex);

        mXKKeypadIndexText = new String[size];

        return mXKKeypadInterface.getIndexText(mXKKeypadIndexText, size, 0);
    }

    /**
     * Focuses the first entry whose getIndex is not -1, and does nothing if every entry is blank.
     */
    public void setFirstButtonFocus() {
        for (int i = 0; i < mXKKeyList.size(); i++) {
            XKKeyButton keyButton = mXKKeyList.get(i);

            if (keyButton.getIndex() != -1) {
                keyButton.requestFocus();
                break;
            }
        }
    }

    /**
     * When set, this one drawable is shared by every blank key instead of a scaled blank resource.
     */
    public void setXKBlankLogoImage(Drawable blankLogoImage) {
        mXKBlankLogoImage = blankLogoImage;
    }

    public void setXKCoreWrapper(XKCoreWrapper xkCoreWrapper) {
        mXKCoreWrapper = xkCoreWrapper;
    }

    public void setXKEditText(XKEditText xkEditText) {
        mXKEditText = xkEditText;
    }

    /**
     * Variant for view type 1, which also needs the dummy field that shows asterisks.
     */
    public void setXKEditText(XKEditText xkEditText, EditText dummyEditText) {
        mXKEditText = xkEditText;
        mDummyEditText = dummyEditText;
    }

    /**
     * Fills the six rows with buttons in slot order. Call it once after initKeypad, because adding
     * a view that already has a parent throws IllegalStateException.
     */
    public void setXKKeypad() {
        if (mXKKeypadTopLayout != null && mXKEditText.getE2EURL() != null)
            mXKKeypadTopLayout.refreshSessionTimer(mXKCoreWrapper.getE2ESessionTime());

        LinearLayout linearLayout = null;

        int linearLayoutIndex = 0;
        int keypadButtonIndex = 0;
        // Builds 59 slots: 44 is shift, 54 delete, 55 refresh, 56 symbol, 57 space (entry 53) and
        // 58 complete. Every other slot takes the next key entry, first 0 to 43 and then 44 to 52.
        int totalKeypadButtonIndex = QWERTY_KEYPAD_COMPLETE_INDEX + 1 + mAddSymbolCount;

        for (int i = 0; i < totalKeypadButtonIndex; i++) {
            linearLayout = mKeypadLayoutList.get(linearLayoutIndex);

            if (i == QWERTY_KEYPAD_SHIFT_INDEX + mAddSymbolCount)
                linearLayout.addView(mShiftButton);
            else if (i == QWERTY_KEYPAD_SYMBOL_INDEX + 1 + mAddSymbolCount) {
                // space key sits between the symbol and complete keys
                linearLayout.addView(mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount));
                ++keypadButtonIndex;
            } else if (i == QWERTY_KEYPAD_DELETE_INDEX + mAddSymbolCount)
                linearLayout.addView(mDeleteButton);
            else if (i == QWERTY_KEYPAD_REFRESH_INDEX + mAddSymbolCount)
                linearLayout.addView(mRefreshButton);
            else if (i == QWERTY_KEYPAD_SYMBOL_INDEX + mAddSymbolCount)
                linearLayout.addView(mSymbolButton);
            else if (i == QWERTY_KEYPAD_COMPLETE_INDEX + mAddSymbolCount)
                linearLayout.addView(mCompleteButton);
            else {
                linearLayout.addView(mXKKeyList.get(keypadButtonIndex));
                ++keypadButtonIndex;
            }

            // A new row starts after every 11 slots, so the last row holds slots 55 to 58.
            if ((i + 1) % mKeypadColumnCount == 0)
                ++linearLayoutIndex;
        }
    }

    /**
     * Symbol mode paints numbers on entries 0 to 10 and symbols on 11 to 52; otherwise symbols go
     * on 0 to 10, numbers on 11 to 21 and letters on 22 to 52. Listeners are attached last, so the
     * blank test in setClickedEvent reads keys after they have received the current modes.
     */
    public void setXKKeypadButtonImage() {
        if (mSymbolMode == true) {
            setNumberButtonImages();
            setSymbolButtonImages();
        } else {
            setSymbolButtonImages();
            setNumberButtonImages();
            setCharacterButtonImages();
        }

        setFunctionButtonImages();
        setClickedEvent();
    }
}
