package com.lanledor.starskylib;

import stars.StarParticle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Draws two layers of stars scrolling right to left and one meteor falling diagonally, over the
 * child views.
 */
public class StarSkyView extends FrameLayout {
    @SuppressWarnings("FieldCanBeLocal")
    private int meteorPadding = 100;//Meteor Side Length
    private int meteorHeadSize = 2;
    private int meteorPosition;//Distance the current meteor has travelled
    private int mWidth, mHeight;//View width and height

    private Handler mHandler;

    private List<StarParticle> largeStars;//big star
    private List<StarParticle> smallStars;//small star

    private Paint starPaint; //Star Drawing Brush Moon Drawing Brush

    private int starCount; //Number of stars in each star list

    private int cycleTimeMs; //Star Cycle Time

    private float meteorOffsetX; //Meteor Horizontal Random Offset

    private float starsTranslationX;//Stars Horizontal Movement

    private ValueAnimator animator;//Animation of Stars

    private Random random;

    public StarSkyView(Context context) {
        this(context, null);
    }

    public StarSkyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarSkyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

        // Attributes are read after init(). The defaults are a head size of 2, 10 stars per list
        // and a 40000 ms cycle.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StarSkyView);
        meteorHeadSize = typedArray.getInt(R.styleable.StarSkyView_meteor_head_size, 2);
        starCount = typedArray.getInt(R.styleable.StarSkyView_star_nums, 10);
        cycleTimeMs = typedArray.getInt(R.styleable.StarSkyView_one_cycle_time_ms, 40 * 1000);
        typedArray.recycle();
    }

    private void init() {
        largeStars = new ArrayList<>();
        smallStars = new ArrayList<>();

        //Instantiate Star Drawing Brush Pen
        starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        starPaint.setColor(Color.WHITE);
        starPaint.setStyle(Paint.Style.FILL);

        random = new Random();

        mHandler = new Handler();
        // A ViewGroup skips onDraw unless told otherwise; the sky is drawn there.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Stars are rebuilt on every size change so their coordinates stay inside the new bounds.
        // A zero size keeps the last sizes and stars, since Random.nextInt throws for a bound of
        // zero or less.
        if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
            return;
        }
        mHeight = getMeasuredHeight();
        mWidth = getMeasuredWidth();

        //Initialize the star and moon
        createStars();

        // Stars show delayed effect for one second
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        }, 1000);

    }

    private void drawMeteor(Canvas canvas) {
        // The meteor moves 4 px per frame along both axes, so its speed follows how often the view
        // is redrawn.
        meteorPosition += 4;

        // The meteor's box top is at meteorPosition - meteorPadding, so it resets only once the
        // whole box has passed the bottom edge.
        if (meteorPosition >= mHeight + meteorPadding) {
            //Random horizontal start for the next meteor
            meteorOffsetX = random.nextInt(mWidth + mHeight) - mHeight;

            //Restart the meteor
            meteorPosition = 0;
        }

        /*
         * (positionX, positionY): Coordinates of the current position of the meteor
         */
        float positionX = meteorPosition + meteorOffsetX;
        // The meteor starts meteorPadding above the top edge, so it slides in rather than
        // appearing at once.
        float positionY = meteorPosition - meteorPadding;


        canvas.save();
        //Move the center of the painting to the shooting star's starting coordinates
        canvas.translate(positionX, positionY);

        //Draw round meteor
        canvas.drawCircle(meteorPadding - meteorHeadSize, meteorPadding - meteorHeadSize,
                meteorHeadSize, starPaint);

        //Draw a corner shape
        Path path = new Path();
        // A new Path starts at (0,0), so the tail is a thin triangle from the box's top-left
        // corner to two points beside the head.
        path.lineTo(meteorPadding - meteorHeadSize, meteorPadding - meteorHeadSize * 2);
        path.lineTo(meteorPadding - meteorHeadSize * 2, meteorPadding - meteorHeadSize);
        path.close();
        canvas.drawPath(path, starPaint);

        canvas.restore();
    }

    /**
     * Infinite Loop Star Animation
     */
    private void startAnimation() {
        // The animator is built once. cancel() before start() makes a repeat call restart the
        // cycle from 0.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(cycleTimeMs);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The value goes from 0 to mWidth over one cycle.
                    starsTranslationX = (float) animation.getAnimatedValue() * mWidth;
                    invalidate();
                }
            });
        }
        animator.cancel();
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw stars
        drawStars(canvas);
        //Draw Meteor
        drawMeteor(canvas);
    }

    private void drawStars(Canvas canvas) {
        //Drawing of large stars and moons
        for (int i = 0; i < largeStars.size(); i++) {
            //Large star speed is 2x star of other general sizes
            updateStarPosition(largeStars.get(i), 2).draw(canvas);
        }

        //Draw Small Moons and Stars
        for (int j = 0; j < smallStars.size(); j++) {
            updateStarPosition(smallStars.get(j), 1).draw(canvas);
        }
    }

    /**
     * The x position wraps at the left edge. With width 1000, origin 300, rate 2 and translation
     * 900, currentPoint 1800 becomes 1500, x is -500, and adding mWidth gives 500. A single wrap
     * covers at most 2 × mWidth of travel, so this holds only for rates up to 2.
     */
    private StarParticle updateStarPosition(StarParticle starParticle, float rate) {
        //Horizontal distance moved at this rate
        float currentPoint = starsTranslationX * rate;

        float originX;
        if (currentPoint > starParticle.origin.x) {
            //Past the left edge: continue from the right edge
            originX = mWidth;
            currentPoint -= starParticle.origin.x;
        } else {
            originX = starParticle.origin.x;
        }
        starParticle.position.x = (int) (originX - currentPoint);

        if (starParticle.position.x < 0) {
            starParticle.position.x += mWidth;
        }

        return starParticle;
    }

    /**
     * Generate initial stars and moons
     */
    private void createStars() {
        largeStars.clear();
        smallStars.clear();


        Random random = new Random();
        /*
         * Set initial stars and moon coordinates to a random number
         * When drawing stars, the position moved by the star needs to be changed
         */
        for (int i = 0; i < starCount; i++) {
            //Randomly generated star coordinates
            smallStars.add(new StarParticle(2, new Point(random.nextInt(mWidth), random.nextInt(mHeight)))
            );
        }

        //Randomly generated moon coordinates
        for (int i = 0; i < starCount; i++) {
            largeStars.add(new StarParticle(4, new Point(random.nextInt(mWidth),
                    random.nextInt(mHeight))));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHandler != null) {
            // This also drops the delayed start if the view is detached within its first second.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (animator != null) {
            // After this the animator no longer invalidates the view; the next start builds a new
            // one with its listener.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }
}
