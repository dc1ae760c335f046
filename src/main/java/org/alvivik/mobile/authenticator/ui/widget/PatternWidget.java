/*
 * Lays out a square grid of node ImageViews, follows a finger dragged across them, and reports the
 * entered sequence of node codes to a PatternEventListener. setModel prepares the widget: it
 * creates the Paint and the node views and copies the per-node codes. onLayout then places the
 * views and computes the node centres that onTouchEvent hit-tests against. addNode builds the path
 * as a list of centre points with a parallel array of codes, and it inserts any node lying exactly
 * midway between two picked nodes. When the finger lifts, the path is reported either as accepted
 * bytes or as too short. A background thread then keeps the finished path on screen for a
 * configured delay before the nodes are disabled.
 */
package org.alvivik.mobile.authenticator.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.viewmodel.PatternViewModel;

import org.alvivik.mobile.authenticator.R;

import app.listener.PatternEventListener;

import app.pattern3.AuthConfig;

import app.util.DensityUtil;

/**
 * <p>
 * 화면에 나타난 패턴 노드를 조작하기 위한 UI 위젯
 * </p>
 *
 */
public class PatternWidget extends RelativeLayout {

    /**
     * Indexed row-major, row * columnCount + column, which is the same index used by nodeCenters
     * and nodeCodes.
     */
    private ImageView[] nodeViews;          //!< 패턴 노드 뷰
    private PointF[] nodeCenters;           //!< 패턴 노드 중간점 위치
    private Paint paint;                    //!< 페인트
    private PointF touchPoint;              //!< 현재 터치 위치
    /**
     * Holds the code for each node, copied from the view model in setModel; pathCodes is filled
     * from it.
     */
    private byte[] nodeCodes;               //!< 노드별 코드값
    /**
     * Position k holds the code of the k-th entered node. Only the first enteredNodes.size()
     * entries count.
     */
    private byte[] pathCodes;               //!< 패턴 노드 경로
    private PatternEventListener eventListener;   //!< 이벤트 리스너
    private float nodeSize = 0;             //!< 노드 크기
    /**
     * Set by flashErrorColor and startErrorDelay and cleared by their threads. While it is set and
     * no path is in progress, onDraw draws displayedNodes.
     */
    private boolean errorActive = false;    //!< 입력 완료 후 경로 표시 중 여부
    /**
     * A null value means no entry is in progress. The list holds the same PointF objects as
     * nodeCenters, so contains() detects a repeated node.
     */
    private List<PointF> enteredNodes = null;     //!< 패턴 입력목록
    private List<PointF> displayedNodes = null;   //!< 패턴 렌더링 목록

    public PatternWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * When resource config is enabled, the path settings in the static AuthConfig are overwritten
     * from resources. This affects every reader of AuthConfig, not just this widget. The arrays
     * are sized from the node count at construction time.
     */
    private void init() {
        inflate(getContext(), R.layout.kaa_pattern_view, this);

        if (AuthConfig.isResourceConfigEnabled()) {
            AuthConfig.setPathColor(getContext().getResources().getColor(R.color.kftc_pattern_path_color));
            AuthConfig.setPathWidth(getContext().getResources().getInteger(R.integer.kftc_pattern_path_width));
            AuthConfig.setPathVisible(getContext().getResources().getBoolean(R.bool.kftc_pattern_path_visible));
            AuthConfig.setErrorPathVisible(getContext().getResources().getBoolean(R.bool.kftc_pattern_err_path_visible));
            // The delay is stored as a string resource. Long.parseLong throws
            // NumberFormatException if that string is not numeric.
            AuthConfig.setPathVisibleDelayMillis(Long.parseLong(getContext().getResources().getString(R.string.kftc_pattern_path_visible_delay_millis)));
            AuthConfig.setMaxErrorCount(getContext().getResources().getInteger(R.integer.kftc_pattern_max_error_count));
        }

        this.nodeViews = new ImageView[AuthConfig.getNodeCount()];
        this.nodeCenters = new PointF[AuthConfig.getNodeCount()];
        this.nodeCodes = new byte[AuthConfig.getNodeCount()];
        this.pathCodes = new byte[AuthConfig.getNodeCount()];
        Arrays.fill(this.nodeCodes, (byte) 0);
        Arrays.fill(this.pathCodes, (byte) 0);
        setWillNotDraw(false);
    }

    private void disableNodes() {
        for (int i = 0; i < AuthConfig.getNodeCount(); i++) {
            if (nodeViews[i] != null) {
                nodeViews[i].setEnabled(false);
            }
        }
    }

    /**
     * Called from the delay threads. Each change is posted to the view's UI queue because views
     * may only be changed on the main thread. The index is copied into a final local so the
     * Runnable can capture it.
     */
    private void disableNodesDelayed() {
        for (int i = 0; i < AuthConfig.getNodeCount(); i++) {
            if (nodeViews[i] != null) {
                final int nodeIndex = i;
                nodeViews[i].post(new Runnable() {
                    public void run() {
                        if (null != nodeViews[nodeIndex]) {
                            nodeViews[nodeIndex].setEnabled(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * pathCodes is zeroed so codes from the previous entry cannot carry into the next one.
     * displayedNodes is left alone, so a finished path can still be drawn.
     */
    private void clearPath() {
        // 버퍼 초기화
        this.enteredNodes = null;
        this.touchPoint = null;
        Arrays.fill(this.pathCodes, (byte) 0);
        invalidate();
    }

    private boolean isPathStarted() {
        return this.enteredNodes != null;
    }

    /**
     * The first hit creates the list and disables every node, so afterwards only the entered nodes
     * appear enabled. A node already on the path is ignored. Once the list holds as many points as
     * there are nodes, error event 2 is sent, the path is cleared and the nodes are disabled.
     */
    private void addNode(int nodeIndex) {

        if (!isPathStarted()) {
            this.enteredNodes = new ArrayList<PointF>();
        } else {
            if (this.enteredNodes.contains(this.nodeCenters[nodeIndex])) {
                return;
            }

            // 최대 입력횟수를 넘어갈 경우 예외처리
            if (this.enteredNodes.size() > AuthConfig.getNodeCount() - 1) {
                // on패턴 에러 전달
                eventListener.onEvent(2, "node_num exceeds NUM_NODES[" + AuthConfig.getNodeCount() + "]");
                clearPath();
                disableNodes();
                return;
            }
        }

        if (this.enteredNodes.size() >= 1) {

            PointF lastPoint = this.enteredNodes.get(this.enteredNodes.size() - 1);
            // The midpoint between the last node and the new one is computed here. For example,
            // last (150,150) and new (750,150) give dx = 150 + 600/2 = 450 and dy = 150. A free
            // node centred within 1px of (450,150) is added before the new node, so dragging from
            // column 0 to column 2 also records column 1.
            float dx = Math.min(lastPoint.x, this.nodeCenters[nodeIndex].x) + Math.abs(lastPoint.x - this.nodeCenters[nodeIndex].x) / 2;
            float dy = Math.min(lastPoint.y, this.nodeCenters[nodeIndex].y) + Math.abs(lastPoint.y - this.nodeCenters[nodeIndex].y) / 2;

            for (int i = 0; i < AuthConfig.getNodeCount(); i++) {
                if (!this.enteredNodes.contains(this.nodeCenters[i]) && i != nodeIndex
                        && Math.abs(this.nodeCenters[i].x - dx) < 1 && Math.abs(this.nodeCenters[i].y - dy) < 1) {
                    this.nodeViews[i].setEnabled(true);
                    this.enteredNodes.add(this.nodeCenters[i]);
                    // After add(), size() - 1 is the slot of the point just appended, which keeps
                    // pathCodes aligned with enteredNodes.
                    this.pathCodes[this.enteredNodes.size() - 1] = nodeCodes[i];
                    break;
                }
            }

        } else {
            disableNodes();
        }

        this.nodeViews[nodeIndex].setEnabled(true);
        this.enteredNodes.add(this.nodeCenters[nodeIndex]);
        this.pathCodes[this.enteredNodes.size() - 1] = nodeCodes[nodeIndex];
    }

    /**
     * Keeps the finished path drawn for getPathVisibleDelayMillis. After the delay, the nodes are
     * disabled unless a new entry has started in the meantime.
     */
    private void startErrorDelay() {
        this.errorActive = true;

        new Thread() {
            @Override
            public void run() {

                try {
                    Thread.sleep(AuthConfig.getPathVisibleDelayMillis());
                } catch (InterruptedException e) {
                } finally {
                    errorActive = false;
                    if (!isPathStarted()) {
                        disableNodesDelayed();
                    }
                }
            }
        }.start();
    }

    /**
     * Works like startErrorDelay but turns the path red and restores the earlier colour after the
     * delay. The null check covers reset() having cleared paint while the thread slept.
     */
    private void flashErrorColor() {
        this.errorActive = true;
        final int color = this.paint.getColor();
        this.paint.setColor(Color.RED);

        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(AuthConfig.getPathVisibleDelayMillis());

                    if (null != paint) {
                        paint.setColor(color);
                    }

                } catch (InterruptedException ignored) {
                } finally {
                    errorActive = false;
                    if (!isPathStarted()) {
                        disableNodesDelayed();
                    }
                }
            }
        }.start();
    }

    /**
     * Drops the paint, listener, codes, views and centres. The widget needs setModel and a new
     * layout pass before it can take input or draw again.
     */
    public void reset() {
        clearPath();
        disableNodes();

        paint = null;
        eventListener = null;

        if (null != nodeCodes) {
            Arrays.fill(nodeCodes, (byte) 0);
        }

        for (int i = 0; i < AuthConfig.getNodeCount(); i++) {
            nodeViews[i] = null;
            nodeCenters[i] = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // During entry, the segments between entered nodes are drawn only if path display is on.
        // The line from the last node to the finger is drawn either way.
        if (isPathStarted() && this.touchPoint != null) { // 노드 입력시 터치 경로 표시
            if (AuthConfig.isPathVisible()) { // 입력된 노드 간 경로 표시
                for (int i = 0; i < this.enteredNodes.size() - 1; i++) {
                    canvas.drawLine(this.enteredNodes.get(i).x, this.enteredNodes.get(i).y,
                            this.enteredNodes.get(i + 1).x, this.enteredNodes.get(i + 1).y, this.paint);
                }
            }

            // 마지막 터치 노드에서 끝점까지 선경로 표시
            PointF lastPoint = this.enteredNodes.get(this.enteredNodes.size() - 1);
            canvas.drawLine(lastPoint.x, lastPoint.y, this.touchPoint.x, this.touchPoint.y, this.paint);
        } else if ((AuthConfig.isErrorPathVisible() || AuthConfig.isPathVisible()) && errorActive) {
            // 입력 완료 후 경로 표시
            for (int i = 0; i < this.displayedNodes.size() - 1; i++) {
                canvas.drawLine(this.displayedNodes.get(i).x, this.displayedNodes.get(i).y,
                        this.displayedNodes.get(i + 1).x, this.displayedNodes.get(i + 1).y, this.paint);
            }
        }

        // Schedules the next frame every time, so changes made by the delay threads (flag, colour)
        // appear without those threads calling invalidate.
        invalidate();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Covers layout running before setModel has read the node size.
        if (this.nodeSize == 0) {
            this.nodeSize = getContext().getResources().getDimension(R.dimen.kftc_pattern_node_size);
        }

        // 레이아웃 폭에서 노드 크기를 뺀 나머지로 패턴노드 매트릭스간의 여백을 계산
        float xPadding = (this.getWidth() - (this.nodeSize * AuthConfig.getColumnCount())) / (AuthConfig.getColumnCount() * 2);
        float yPadding = xPadding;

        for (int i = 0; i < AuthConfig.getRowCount(); i++) {
            for (int j = 0; j < AuthConfig.getColumnCount(); j++) {
                // Row-major index: row 1, column 2 in a 3-column grid gives 5.
                int nodeIndex = AuthConfig.getColumnCount() * i + j;

                if (this.nodeViews[nodeIndex] != null) {
                    int lx = ((int) nodeSize * j) + (((j * 2) + 1) * (int) xPadding); // 왼쪽라인
                    int ty = ((int) nodeSize * i) + (((i * 2) + 1) * (int) yPadding); // 윗쪽라인
                    int rx = ((int) nodeSize * (j + 1)) + (((j * 2) + 1) * (int) xPadding); // 오른라인
                    int by = ((int) nodeSize * (i + 1)) + (((i * 2) + 1) * (int) yPadding); // 밑쪽라인

                    this.nodeViews[nodeIndex].layout(lx, ty, rx, by);
                }

                // 노드 중심점 좌표
                float x = ((int) nodeSize * j) + (((j * 2) + 1) * (int) xPadding) + (this.nodeSize / 2);
                float y = ((int) nodeSize * i) + (((i * 2) + 1) * (int) yPadding) + (this.nodeSize / 2);

                this.nodeCenters[nodeIndex] = new PointF(x, y);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The smaller measured side becomes both width and height.
        int d = Math.min(getMeasuredWidth(), getMeasuredHeight()); // 가로세로 중 작은 값으로 정사각형 크기 지정

        setMeasuredDimension(d, d);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs for every action type. A touch counts as a hit inside a square of nodeSize around a
        // centre, and each hit goes through addNode.
        for (int i = 0; i < this.nodeCenters.length; i++) {
            float halfNodeSize = this.nodeSize / 2;

            if (Math.abs(event.getX() - this.nodeCenters[i].x) < halfNodeSize && Math.abs(event.getY() - this.nodeCenters[i].y) < halfNodeSize) {
                addNode(i);
            }
        }

        // The colour is reset to the path colour in case an earlier flashErrorColor left it red.
        if (event.getAction() == MotionEvent.ACTION_MOVE && isPathStarted()) {
            this.touchPoint = new PointF(event.getX(), event.getY());
            if (this.paint.getColor() != AuthConfig.getPathColor()) {
                this.paint.setColor(AuthConfig.getPathColor());
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP && isPathStarted()) {
            // A path shorter than getMinNodeCount is reported as event 1 with no data, and is
            // flashed red only when error paths are visible. A long enough path is reported as
            // event 0 with a new array of exactly size() codes.
            if (this.enteredNodes.size() < AuthConfig.getMinNodeCount()) {
                if (AuthConfig.isErrorPathVisible()) {
                    this.displayedNodes = new ArrayList<>();
                    this.displayedNodes.addAll(this.enteredNodes);
                    flashErrorColor();
                }
                this.eventListener.onEvent(1, null);
            } else {
                byte[] result = new byte[this.enteredNodes.size()];
                System.arraycopy(this.pathCodes, 0, result, 0, result.length);
                eventListener.onEvent(0, result);
                if (AuthConfig.isPathVisible()) {
                    this.displayedNodes = new ArrayList<>();
                    this.displayedNodes.addAll(this.enteredNodes);
                    startErrorDelay();
                } else {
                    disableNodes();
                }
            }
            // When error paths are visible, displayedNodes is refilled from the entered path on
            // both branches above.
            if (AuthConfig.isErrorPathVisible())
            {
                this.displayedNodes = new ArrayList<>();
                this.displayedNodes.addAll(this.enteredNodes);
            }

            // Runs after displayedNodes has been copied, so clearing enteredNodes does not erase
            // what is still drawn.
            clearPath();
        }

        // Consuming every event, including ACTION_DOWN, is what keeps the later MOVE and UP events
        // coming to this view.
        return true;
    }


    /**
     * An error model only flashes the current paint red and leaves the views and codes as they
     * are. A normal model builds a new Paint, adds one ImageView per node, and copies its codes.
     * Its code array must not be longer than the node count, or arraycopy throws.
     */
    public void setModel(PatternViewModel patternViewModel) {
        if (patternViewModel.isError()) {
            flashErrorColor();
            return;
        }
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(AuthConfig.getPathColor());
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(AuthConfig.getPathWidth());
        this.nodeSize = getContext().getResources().getDimension(R.dimen.kftc_pattern_node_size);
        // The padding resource is in dp and is converted to pixels for setPadding.
        int padding = DensityUtil.dpToPx(getContext(), getContext().getResources().getInteger(R.integer.kftc_pattern_node_padding));

        for (int i = 0; i < AuthConfig.getNodeCount(); i++) {
            this.nodeViews[i] = new ImageView(getContext());
            this.nodeViews[i].setImageResource(AuthConfig.getNodeImageResource());
            this.nodeViews[i].setPadding(padding, padding, padding, padding);
            this.addView(nodeViews[i]);
        }

        clearPath();
        disableNodes();
        invalidate();

        System.arraycopy(patternViewModel.getNodeCodes(), 0, this.nodeCodes, 0, patternViewModel.getNodeCodes().length);
    }

    /**
     * addNode and onTouchEvent call the listener without a null check, so it has to be set before
     * the user can touch the widget.
     */
    public void setOnEventListener(PatternEventListener eventListener) {
        this.eventListener = eventListener;
    }

}
