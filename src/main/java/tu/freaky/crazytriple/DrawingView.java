/*
 * Turns touches on a 4×4 board into a choice of three adjacent cells and draws a translucent
 * stroke through their centres. ACTION_DOWN fixes the first cell, ACTION_MOVE adds a second and
 * third cell that must neighbour the one before, and moving back onto an earlier cell undoes the
 * latest choice. The listener is told to highlight or reset each cell as it is taken or dropped,
 * and it gets choiceSum only when a finger lifts with all three chosen. Strokes are drawn into an
 * off-screen bitmap that onDraw copies to the screen, and the bitmap is cleared when each gesture
 * ends.
 */
package tu.freaky.crazytriple;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawingView extends View {

    /**
     * Sized to the whole view in onSizeChanged, so it must exist before a touch or draw reaches
     * it.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mBitmapPaint;
    private Paint mPaint;
    static  int COL=4;
    public interface OnCustomEventListener {
        public void choiceSum(int one, int two, int three);
        public void highLight(int position);
        public void reset(int position);
    }

    public int width;
    public int height;
    public boolean enable = false;
    /**
     * Cell indices of the current gesture, as column + row * COL; -1 means not chosen yet.
     */
    int count = 0;
    int begin = -1;
    int next = -1;
    int end = -1;
    Context context;

    /**
     * Centres of the first and second cells, kept so the stroke can be redrawn after a backtrack.
     */
    Point startPoint;
    Point secondPoint;

    /**
     * Called without a null check on every touch, so it must be set before setEnable lets touches
     * through.
     */
    OnCustomEventListener mListener;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(getResources().getColor(R.color.menuColor));
        mPaint.setAlpha(128);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(20);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Cell size in pixels, using integer division: 1080 px wide gives 270 px cells.
        width = w / COL;
        height = h / COL;
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

        canvas.drawPath(mPath, mPaint);
    }

    public void setEnable() {
        enable = true;
    }

    private float mX, mY;
    private static final float TOUCH_TOLERANCE = 4;

    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    /**
     * Only moves of at least TOUCH_TOLERANCE px on either axis extend the path; the curve ends at
     * the new point and the path is painted onto the bitmap, which onDraw shows.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
            mPath.lineTo(mX, mY);
            mCanvas.drawPath(mPath, mPaint);
        }
    }

    /**
     * Restores every chosen cell through the listener, then clears the stroke and the choice so
     * the next gesture starts empty.
     */
    private void touch_up() {
        if (begin != -1)
            mListener.reset(begin);
        if (next != -1)
            mListener.reset(next);
        if (end != -1)
            mListener.reset(end);

        mPath.reset();
        mBitmap.eraseColor(Color.TRANSPARENT);
        begin = -1;
        next = -1;
        end = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled means this view does not consume the gesture.
        if (enable) {
            float x = event.getX();
            float y = event.getY();



            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Row-major index: with 270 px cells, a touch at (600, 300) gives 600 / 270 =
                    // 2 and 300 / 270 = 1, so cell 2 + 1 * 4 = 6.
                    begin = (int)x / width + (int) y / height * COL;
                    mListener.highLight(begin);
                    // Snaps the point to the cell centre, for example x becomes 135 + 270 * 2 =
                    // 675, so strokes join centres rather than finger positions.
                    x = width / 2 + width * ((int) (x / width));
                    y = height / 2 + height * ((int) (y / height));
                    startPoint = new Point((int) x, (int) y);
                    touch_start(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A point past an edge of the board is in no cell.
                    if (x < 0 || y < 0 || x >= width * COL || y >= height * COL)
                        break;

                    int currentPosition = (int) x / width + (int) y / height * COL;

                    if (next == -1)
                    {
                        if (currentPosition == begin )
                        {
                            break;
                        }
                        // A cell that is not a neighbour of the first cell is ignored, so a
                        // diagonal move waits until the finger reaches a neighbour.
                        if (!checkPosition(currentPosition, begin))
                        {
                            break;
                        }
                        next = currentPosition;
                        x = width / 2 + width * ((int) (x / width));
                        y = height / 2 + height * ((int) (y / height));
                        secondPoint = new Point((int) x, (int) y);
                        mListener.highLight(next);
                        touch_move(x, y);
                        invalidate();
                        break;
                    }

                    if (end == -1)
                    {
                        if (currentPosition == next)
                        {
                            break;
                        }
                        // The third cell must neighbour the second, and it may not be the first
                        // cell again.
                        if (currentPosition == begin || !checkPosition(currentPosition, next))
                        {
                            // moving back to the first cell drops the second one
                            if (currentPosition == begin)
                            {
                                mPath.reset();
                                mBitmap.eraseColor(Color.TRANSPARENT);
                                mListener.reset(next);
                                next = -1;
                                touch_start(startPoint.x, startPoint.y);
                                invalidate();
                                break;
                            }
                            break;
                        }

                        end = currentPosition;
                        mListener.highLight(end);
                        x = width / 2 + width * ((int) (x / width));
                        y = height / 2 + height * ((int) (y / height));
                        touch_move(x, y);
                        invalidate();

                        break;
                    }

                    // Moving back onto the second cell drops the third and redraws the stroke from
                    // the first centre to the second.
                    if (currentPosition == next && end != -1)
                    {
                        mPath.reset();
                        mBitmap.eraseColor(Color.TRANSPARENT);
                        mListener.reset(end);
                        end = - 1;
                        touch_start(startPoint.x, startPoint.y);
                        touch_move(secondPoint.x, secondPoint.y);
                        invalidate();
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A gesture that ends with fewer than three cells reports nothing.
                    if (next != -1 && end != -1)
                        mListener.choiceSum(begin,next,end);
                    touch_up();
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touch_up();
                    invalidate();
                    break;
            }
            return true;
        }

        return false;
    }

    /**
     * True when current is just left or right of pos in the same row, or one row above or below it.
     */
    private boolean checkPosition(int current, int pos) {
        // The row test stops wrapping. For pos 3 and current 4, 4 % 4 == 0 rejects 4 as a right
        // neighbour. For pos 4 and current 3, pos % 4 == 0 rejects 3 as a left neighbour. Vertical
        // neighbours need no such test because ACTION_MOVE only passes indices 0 to 15.
        return (current == pos - 1 && pos % COL != 0) || (current == pos + 1 && current % COL != 0) ||
                current == COL + pos || current == pos - COL;
    }

    public void setCustomEventListener(OnCustomEventListener eventListener) {
        this.mListener = eventListener;
    }


}
