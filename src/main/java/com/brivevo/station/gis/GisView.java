/*
 * Draws a 3D station map with OpenGL ES 1.0, acting as both the GLSurfaceView and its own
 * renderer, and lets the user rotate, pan and zoom it by touch. On the first frame it reads the
 * station's scene and path files into gData. After that, each requested frame draws the route
 * lines, the scene nodes sorted by depth, a backdrop, and the icon and text labels, all placed
 * through the shared view matrix mMatrix. Route searches run on the UI thread and work out the
 * shortest paths through gData; they refill the icon lists, start CountDownTimers that step the
 * moving markers, and call requestRender, since frames are drawn only on request. Call setPOIList
 * before initGisView, and setStation before the first frame. Search and icon edits share this
 * object's lock with the drawing block of onDrawFrame.
 */
package com.brivevo.station.gis;

import android.content.Context;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.brivevo.station.R;
import com.brivevo.station.activity.ThreeDimensionActivity;
import com.brivevo.station.icon.LabelMaker;
import com.brivevo.station.icon.MatrixTrackingGL;
import com.brivevo.station.icon.Projector;
import com.brivevo.station.listener.AnimationProgressListener;
import com.brivevo.station.model.Language;
import com.brivevo.station.model.Navigation;
import com.brivevo.station.model.POI;
import com.brivevo.station.model.Station;
import com.brivevo.station.utils.FilePath;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class
GisView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Load state: 0 makes the next frame read the station files, and a successful load sets it to
     * 1. Frames draw the scene only while it equals 2, so until a caller sets 2 a frame just
     * clears the screen.
     */
    public int nLoad = 0;
    private LabelMaker mLabels;
    private int mLabelId;
    private Projector mProjector;
    private Paint mLabelPaint;
    /**
     * Raised by addPOI, addPOI2 and initView so that the GL thread loads the icon textures at the
     * start of the next frame, since that needs the gl context; onDrawFrame clears it after
     * loading.
     */
    public boolean m_bPOIClear = false;
    /**
     * Value 2 means a route is being shown: it turns on route drawing, moves the marker icons
     * along the path, and makes scene nodes half transparent in computeTraversal. Both search
     * methods set it to 2.
     */
    public int mMenuMode = 0;
    private int mHeight, mWidth;
    /**
     * Pivot for the touch rotations, in model coordinates: initView sets it to the model's
     * midpoint and setHitPoint to the midpoint of a route.
     */
    public float[] mTarget = {0, 0, 0};
    /**
     * Filled by mMatrix.GetCamera in computeTraversal and setHitPoint; rotateObjY reads it before
     * refreshing it.
     */
    public float[] mCamera = {0, 0, 0};
    public Data gData = new Data();                        // 데이터
    public CMatrix mMatrix = new CMatrix();     // 행렬
    private Station station;
    /**
     * Rebuilt on every frame by computeTraversal from clones of gData's scene nodes, in ascending
     * m_minZ order.
     */
    public ArrayList<Node> listNode = new ArrayList<Node>();        // 그리기 위한 list
    /**
     * The listAdd lists hold every icon a search or initPOIList has added; listIcon and listIcon2
     * are rebuilt from them on each frame, sorted by view depth. The lists ending in 2 belong to
     * the second route of a safe search.
     */
    public ArrayList<Icon> listIcon, listIcon2, listAddIcon, listAddIcon2;
    public Context mContext;                                    // Context

    /**
     * Animation step counters: the path timers advance the two path counters, and
     * initAnimationView advances the view counter.
     */
    public int nPathAnimationCount = 0, nPathAnimationCount2 = 0;
    public int nViewAnimationCount = 0;
    private CountDownTimer viewAnimationTimer;
    private CountDownTimer pathAnimationTimer, pathAnimationTimer2;

    /**
     * Set true by getSearchExit and false by getSearchPath; it decides whether the second route,
     * its icons and the fire-node handling are drawn.
     */
    public boolean isSafeSearch = false;

    /**
     * When false, touches don't move the view and are handed to the activity's navigation
     * animation.
     */
    public boolean isTouch = true;

    /**
     * pathS is the route start; pathD and pathD2 are the first and second destinations, given as
     * POI positions in model coordinates.
     */
    public float[] pathS = new float[]{0, 0, 0};
    public float[] pathD = new float[]{0, 0, 0};
    public float[] pathD2 = new float[]{0, 0, 0};
    /**
     * How far ahead of its path counter each marker icon sits on its animation list; the searches
     * set it to one twentieth of that list's length.
     */
    public int pathIconLen = 0;
    public int pathIconLen2 = 0;

    public GisView(Context context) {
        super(context);
        mContext = context;
    }

    public GisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void onPause() {

    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on the GL thread whenever a new context is created; textures from an old context are
     * gone then, so an existing LabelMaker is shut down and initialized again instead of being
     * kept as is.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Set the background color to black.
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // Enable Smooth Shading, default not really needed.
        gl.glShadeModel(GL10.GL_SMOOTH);

        // Depth buffer setup, default not really needed.
        gl.glClearDepthf(1.0f);
        // Enables depth testing, default not really needed.
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // The type of depth testing to do, default not really needed.
        gl.glDepthFunc(GL10.GL_LEQUAL);
        // Really nice perspective calculations, default not really needed.
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        // You can also enable and disable various options like Dithering or
        // Blending.
        gl.glEnable(GL10.GL_CULL_FACE);
        // Source-alpha blending mixes icons and half-transparent nodes with what is behind them.
        // The alpha test throws away fragments with alpha at or below 0.1, so clear icon pixels
        // write no depth that would hide later geometry.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glAlphaFunc(GL10.GL_GREATER, 0.1f);

        if (mLabels != null) {
            mLabels.shutdown(gl);
        } else {
            // The LabelMaker is built only once; later surfaces reuse it through shutdown and
            // initialize.
            mLabels = new LabelMaker(true, 256, 64);
        }

        mLabels.initialize(gl);
    }

    /**
     * Uses mProjector, so initGisView must already have run. The projector gets the same viewport
     * as GL, so its project() results are window pixels.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;

        gl.glViewport(0, 0, mWidth, mHeight);

        mProjector.setCurrentView(0, 0, mWidth, mHeight);
        // SurfaceView 가로 세로 비율 계산
        float ratio = (float) mWidth / mHeight;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // 45° vertical field of view, near plane at 0.1 and far plane at 10000. drawBack puts its
        // quad at z = -10000, right on this far plane, and the GL_LEQUAL depth test still lets it
        // pass against the cleared depth of 1.0.
        GLU.gluPerspective(gl, 45.0f, ratio, 0.1f, 10000);

        // Reads back the projection just set; this depends on the MatrixTrackingGL wrapper that
        // initGisView installs.
        mProjector.getCurrentProjection(gl);

        gl.glMatrixMode(GL10.GL_MODELVIEW);

        gl.glLoadIdentity();
    }

    public void onDrawFrame(GL10 gl) {
        // 화면, 깊이 버퍼 클리어
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // Route lines are drawn before renderScene resets the matrices, so they use this identity
        // modelview and the projection that is already current. Their vertices are moved by
        // mMatrix on the CPU.
        gl.glLoadIdentity();

        // 상태에 따라 분기해서 처리
        if (nLoad == 0) {
            try {
                Language language = station.getLanguage();
                // Turns the station's English name into a folder name by dropping spaces, dots and
                // apostrophes; for example "St. John's Road" becomes "StJohnsRoad".
                String stationName = language.getEnglish().replaceAll(" ", "").replaceAll("[.]", "").replaceAll("[']", "");
                StringTokenizer stationTok = new StringTokenizer(stationName, ".");
                stationName = "";
                while (stationTok.hasMoreTokens()) {
                    stationName += stationTok.nextToken().replaceAll(" ", "").replaceAll("[.]", "").replaceAll("[']", "");
                }
                // The scene file and the path file are both read from that station's folder under
                // FilePath.FILE_STATION.
                String sce = FilePath.FILE_STATION + stationName + "/sce.dat";
                String path = FilePath.FILE_STATION + stationName + "/path.dat";

                BufferedReader sceReader = new BufferedReader(new InputStreamReader(new FileInputStream(sce)));
                BufferedReader pathReader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));

                // Texture loading needs the live gl context, which is why loading happens here on
                // the GL thread and not on the UI thread.
                gData.LoadModelFile(sceReader);
                gData.LoadTexture(gl, mContext, stationName);
                gData.LoadPathInfo(pathReader);

                // 장면 초기화
                initView();

                // If an IOException is thrown, nLoad stays 0, so the next requested frame tries
                // the load again.
                nLoad = 1;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (nLoad == 2) {
            // Route searches and the icon lists are changed on the UI thread, so the path and the
            // icons are drawn under the same lock as the methods that change them.
            synchronized (this) {
                // In safe-search mode the second (safe) route is drawn first and the main route
                // over it. Otherwise a 25-wide line from drawPathStrike is drawn on top of the
                // 50-wide main route.
                if (mMenuMode == 2) {
                    if (isSafeSearch) {
                        drawPathSafe(gl);
                        drawPath(gl);
                    } else {
                        drawPath(gl);
                        drawPathStrike(gl);
                    }

                }
                renderScene(gl);
                // Icons added from the UI thread only raise the flag; their textures are loaded
                // here, inside the lock, before the icons are drawn.
                if (m_bPOIClear) {
                    loadPOI(gl);
                    if (isSafeSearch) loadPOISafe(gl);
                    m_bPOIClear = false;
                }
                // Icons come after the scene, so they overlay the nodes; safe-route icons come
                // last.
                drawIcon(gl);
                if (isSafeSearch) {
                    drawIconSafe(gl);
                }
            }
        }


    }

    // 터치 이벤트에 쓰이는 상태
    private boolean m_bMultiTouch = false;
    /**
     * The last known positions of pointer 0 (X1, Y1) and pointer 1 (X2, Y2); each move is measured
     * as the change from these.
     */
    private float mPreviousX1 = 0;
    private float mPreviousY1 = 0;
    private float mPreviousX2 = 0;
    private float mPreviousY2 = 0;
    /**
     * Where the single-finger press started; ACTION_UP compares the lift point with it to tell a
     * tap from a drag.
     */
    private float mIconX;
    private float mIconY;

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // Each touch moves the pending walk callback 2 seconds later, so it runs only after 2 s
        // with no touches. Returning false leaves the event unconsumed.
        if (!isTouch) {
            AnimationHandler.removeCallbacks(runnable);
            AnimationHandler.postDelayed(runnable, 2000);
            ((ThreeDimensionActivity) ThreeDimensionActivity.context3d).navigationAnimationTouch();

            return false;
        }

        int cnt = e.getPointerCount();
        int action = e.getAction();
        action = action & MotionEvent.ACTION_MASK;
        float dX1, dY1, dX2, dY2, fXDis1, fYDis1, X2, Y2, Dis1, Dis2, X1, Y1;
        switch (action) {
            case MotionEvent.ACTION_UP:
                if (cnt == 1) {
                    m_bMultiTouch = false;
                    float pX = e.getX(0);
                    float pY = e.getY(0);

                    // A tap is a lift within 10 px of the press on both axes. GetIconID compares
                    // the point with icon boxes kept in view coordinates, which count y from the
                    // top like MotionEvent.
                    if (Math.abs(mIconX - pX) < 10 && Math.abs(mIconY - pY) < 10) {
                        String strID = GetIconID((int)pX, (int)pY);
                        if (strID != "") {
                            ((ThreeDimensionActivity) ThreeDimensionActivity.context3d).setStartText(strID);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (cnt == 1) {
                    // Sets both the drag origin and the tap origin.
                    mPreviousX1 = mIconX = e.getX(0);
                    mPreviousY1 = mIconY = e.getY(0);
                }
                break;
            // Two fingers on the screen
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records both pointers when the second finger lands, so the first two-finger move
                // has a baseline.
                if (cnt == 2) {
                    mPreviousX1 = e.getX(0);
                    mPreviousY1 = e.getY(0);
                    mPreviousX2 = e.getX(1);
                    mPreviousY2 = e.getY(1);
                    m_bMultiTouch = true;
                }

                break;
            // When one of the fingers are lifted.
            case MotionEvent.ACTION_POINTER_UP:
                // Stays true after one of two fingers lifts. The remaining finger then matches
                // neither move branch, so it updates its position without rotating, and the view
                // doesn't jump. ACTION_UP resets the flag.
                m_bMultiTouch = true;
                break;

            case MotionEvent.ACTION_MOVE:
                X1 = e.getX(0);
                Y1 = e.getY(0);
                dX1 = X1 - mPreviousX1;
                dY1 = Y1 - mPreviousY1;

                if (cnt == 1 && !m_bMultiTouch) {
                    float rotate;
                    // The larger axis wins: a horizontal drag turns about the vertical axis, a
                    // vertical drag about X. For example dX1 = 50 and dY1 = 10 give
                    // rotateObjY(0.1).
                    if (Math.abs(dX1) > Math.abs(dY1)) {
                        rotate = dX1 / 500.0f;
                        rotateObjY(rotate);
                    } else {
                        rotate = dY1 / 500.0f;
                        rotateObjX(rotate);
                    }
                } else if (cnt == 2 && m_bMultiTouch) {
                    X2 = e.getX(1);
                    Y2 = e.getY(1);
                    dX2 = X2 - mPreviousX2;
                    dY2 = Y2 - mPreviousY2;
                    fXDis1 = mPreviousX1 - mPreviousX2;
                    fYDis1 = mPreviousY1 - mPreviousY2;
                    // Dis1 is the distance between the fingers before this move and Dis2 the
                    // distance after it; the zoom uses their difference.
                    Dis1 = (float) Math.sqrt(fXDis1 * fXDis1 + fYDis1 * fYDis1);
                    fXDis1 = X1 - X2;
                    fYDis1 = Y1 - Y2;
                    Dis2 = (float) Math.sqrt(fXDis1 * fXDis1 + fYDis1 * fYDis1);

                    // Both fingers mostly vertical, or both mostly horizontal, is needed: the same
                    // sign pans by half of finger 0's movement, opposite signs zoom by half the
                    // change in spread. Fingers going from 200 to 260 px apart give
                    // translateZoom(30); moving both down 20 px gives translate(0, -10, 0). Mixed
                    // directions do nothing.
                    if (Math.abs(dX1) < Math.abs(dY1) && Math.abs(dX2) < Math.abs(dY2)) { // ↑↓
                        if (dY1 * dY2 > 0) {
                            translate(0, -dY1 / 2.0f, 0);
                        } else {
                            translateZoom((Dis2 - Dis1) / 2.0f);
                        }
                    } else if (Math.abs(dX1) > Math.abs(dY1) && Math.abs(dX2) > Math.abs(dY2)) {    // ←→
                        if (dX1 * dX2 > 0) {
                            translate(dX1 / 2.0f, 0, 0);
                        } else {
                            translateZoom((Dis2 - Dis1) / 2.0f);
                        }
                    }
                    // Pointer 1's baseline is updated only in the two-finger branch, where it is
                    // read.
                    mPreviousX2 = X2;
                    mPreviousY2 = Y2;
                }

                // Pointer 0's baseline is updated on every move, so each delta covers only the
                // last event.
                mPreviousX1 = X1;
                mPreviousY1 = Y1;

                break;
            default:
                break;
        }
        return true;
    }


    /*
     * 변수나 장면 주요함수 초기화를 한다. 
     */
    public void initGisView() {
        // The lists must exist before any addPOI or drawing. initPOIList reads listPOI, so
        // setPOIList has to come first.
        listIcon = new ArrayList<>();
        listAddIcon = new ArrayList<>();
        listIcon2 = new ArrayList<>();
        listAddIcon2 = new ArrayList<>();
        initPOIList();

        // Every GL object the renderer gets is wrapped in MatrixTrackingGL, which mProjector reads
        // from in onSurfaceChanged and drawIcon.
        setGLWrapper(new GLSurfaceView.GLWrapper() {
            public GL wrap(GL gl) {
                return new MatrixTrackingGL(gl);
            }
        });

        // 이것은 대응하는의 OpenGL 환경을 구축되는 점에 주의.
        setRenderer(this);
        // Frames are drawn only when requestRender is called, so every method that changes the
        // view, the counters or the icons calls it.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mProjector = new Projector();

        mLabelPaint = new Paint();
        mLabelPaint.setAntiAlias(true);
        mLabelPaint.setARGB(0xff, 0xff, 0xff, 0xff);

        // With 1,000,000 ms in total and 40 ms ticks (25 per second), the timer in effect runs
        // until cancelled. Each tick steps the view animation only while bAnimationNavigation is
        // set.
        viewAnimationTimer = new CountDownTimer(1000000, 40) {
            public void onTick(long millisUntilFinished) {
                if (bAnimationNavigation) initAnimationView();
            }

            public void onFinish() {
            }
        };

        // Path marker timers tick every 100 ms. When a route ends they cancel themselves, and
        // AnimationPath and AnimationPath2 restart them.
        pathAnimationTimer = new CountDownTimer(1000000, 100) {
            public void onTick(long millisUntilFinished) {
                AnimationPath();
            }

            public void onFinish() {
            }
        };
        pathAnimationTimer2 = new CountDownTimer(1000000, 100) {
            public void onTick(long millisUntilFinished) {
                AnimationPath2();
            }

            public void onFinish() {
            }
        };
    }

    public void setStation(Station s) {
        this.station = s;
    }

    /**
     * Each frame rebuilds listIcon from listAddIcon. The route marker is moved along the path,
     * every position is transformed by mMatrix, icons with view z above 0 are hidden, and the list
     * is sorted by z. Then text is drawn, then unnamed icons, then named icons.
     */
    private void drawIcon(GL10 gl) {
        listIcon.clear();
        for (int i = 0; i < listAddIcon.size(); i++) {
            Icon icon = listAddIcon.get(i);
            // Icon 그리기
            icon.setbView(true);

            ArrayList<Animation> listPathIconAnimation = gData.getPathIconAnimation();               // Animation에 따른 Icon
            // Only the marker for the current mode moves: the animation1 icon during a safe
            // search, otherwise the animation icon.
            if (mMenuMode == 2 && (isSafeSearch ? icon.getRes() == R.drawable.animation1 : icon.getRes() == R.drawable.animation)) {
                // The marker reads the point pathIconLen steps past the counter. With 200 points
                // and pathIconLen 10, it moves until the counter reaches 188, whose point is index
                // 198. After that it stays put while the counter runs on to 199.
                if ((nPathAnimationCount + pathIconLen) < listPathIconAnimation.size() - 1) {
                    Animation pA = listPathIconAnimation.get(nPathAnimationCount + pathIconLen);
                    float[] p = pA.getPosition();
                    icon.setPosition(p);
                }
                if (bAnimationNavigation) icon.setbView(false);     // 선색 화살표 Icon 안보이게
            }

            // Transform되어 있는 Icon
            float[] p = mMatrix.GetPointByMatrix(icon.getPosition());
            icon.setPositionM(p);

            // A positive view z means the icon is behind the camera, so it is hidden.
            if (icon.getmZ() > 0) {
                icon.setbView(false);
            }

            // Insertion sort on view z: each icon goes before the first one with a larger z, so
            // the list runs in ascending z order.
            boolean inserted = false;
            for (int j = 0; j < listIcon.size(); j++) {
                Icon bIcon = listIcon.get(j);
                if (bIcon.getmZ() > icon.getmZ()) {
                    inserted = true;
                    listIcon.add(j, icon);
                    break;
                }
            }
            if (!inserted) {
                listIcon.add(icon);
            }
        }
        // Saves the current modelview for mProjector before any label is projected.
        mProjector.getCurrentModelView(gl);
        mLabelPaint.setTextSize(52);
        for (int i = 0; i < listIcon.size(); i++) {
            Icon bIcon = listIcon.get(i);
            if (bIcon.isbView())
                drawText(gl, bIcon.getPositionM(), bIcon.getName());
        }
        // Unnamed icons are drawn in an earlier pass than named ones, so named icons end up on top
        // where they overlap. The hit boxes are cleared and then rebuilt in drawLabel.
        mLabels.beginDrawing(gl, mWidth, mHeight);
        for (int i = 0; i < listIcon.size(); i++) {
            Icon bIcon = listIcon.get(i);
            if (bIcon.isbView() && bIcon.getName().equals("")) {
                bIcon.setMinX(0);
                bIcon.setMaxX(0);
                bIcon.setMinY(0);
                bIcon.setMaxY(0);
                gl.glPushMatrix();
                drawLabel(gl, bIcon);
                gl.glPopMatrix();
            }
        }

        for (int i = 0; i < listIcon.size(); i++) {
            Icon bIcon = listIcon.get(i);
            if (bIcon.isbView() && !bIcon.getName().equals("")) {
                bIcon.setMinX(0);
                bIcon.setMaxX(0);
                bIcon.setMinY(0);
                bIcon.setMaxY(0);
                gl.glPushMatrix();
                drawLabel(gl, bIcon);
                gl.glPopMatrix();
            }
        }
        mLabels.endDrawing(gl);
    }

    /**
     * Same steps as drawIcon, on the safe-route lists, with the animation2 marker and the second
     * counter and offset; it runs after drawIcon, so these icons draw over the first set.
     */
    private void drawIconSafe(GL10 gl) {
        listIcon2.clear();
        for (int i = 0; i < listAddIcon2.size(); i++) {
            Icon icon = listAddIcon2.get(i);
            // Icon 그리기
            icon.setbView(true);

            ArrayList<Animation> listPathIconAnimation = gData.getPathIconAnimation2();               // Animation에 따른 Icon
            if (mMenuMode == 2 && icon.getRes() == R.drawable.animation2) {
                if ((nPathAnimationCount2 + pathIconLen2) < listPathIconAnimation.size() - 1) {
                    Animation pA = listPathIconAnimation.get(nPathAnimationCount2 + pathIconLen2);
                    float[] p = pA.getPosition();
                    icon.setPosition(p);
                }
                if (bAnimationNavigation) icon.setbView(false);     // 선색 화살표 Icon 안보이게
            }

            // Transform되어 있는 Icon
            float[] p = mMatrix.GetPointByMatrix(icon.getPosition());
            icon.setPositionM(p);

            if (icon.getmZ() > 0) {
                icon.setbView(false);
            }

            boolean inserted = false;
            for (int j = 0; j < listIcon2.size(); j++) {
                Icon bIcon = listIcon2.get(j);
                if (bIcon.getmZ() > icon.getmZ()) {
                    inserted = true;
                    listIcon2.add(j, icon);
                    break;
                }
            }
            if (!inserted) {
                listIcon2.add(icon);
            }
        }
        mProjector.getCurrentModelView(gl);
        mLabelPaint.setTextSize(52);
        for (int i = 0; i < listIcon2.size(); i++) {
            Icon bIcon = listIcon2.get(i);
            if (bIcon.isbView())
                drawText(gl, bIcon.getPositionM(), bIcon.getName());
        }
        mLabels.beginDrawing(gl, mWidth, mHeight);
        for (int i = 0; i < listIcon2.size(); i++) {
            Icon bIcon = listIcon2.get(i);
            if (bIcon.isbView() && bIcon.getName().equals("")) {
                bIcon.setMinX(0);
                bIcon.setMaxX(0);
                bIcon.setMinY(0);
                bIcon.setMaxY(0);
                gl.glPushMatrix();
                drawLabel(gl, bIcon);
                gl.glPopMatrix();
            }
        }

        for (int i = 0; i < listIcon2.size(); i++) {
            Icon bIcon = listIcon2.get(i);
            if (bIcon.isbView() && !bIcon.getName().equals("")) {
                bIcon.setMinX(0);
                bIcon.setMaxX(0);
                bIcon.setMinY(0);
                bIcon.setMaxY(0);
                gl.glPushMatrix();
                drawLabel(gl, bIcon);
                gl.glPopMatrix();
            }
        }
        mLabels.endDrawing(gl);
    }

    /**
     * Holds the input point in slots 0 to 3 and the projected output from slot 4 on; only the GL
     * thread uses it.
     */
    private float[] mScratch = new float[8];

    /**
     * 아이콘 좌표를 화면 좌표로 변환시켜 그린다.
     *
     * @param gl   opengl
     * @param icon 아이콘
     *
     */
    private void drawLabel(GL10 gl, Icon icon) {
        // The position is already in view space, so w = 1 and only the projection is applied,
        // giving window pixels.
        mScratch[0] = icon.getmX();
        mScratch[1] = icon.getmY();
        mScratch[2] = icon.getmZ();
        mScratch[3] = 1.0f;
        mProjector.project(mScratch, 0, mScratch, 4);

        float x = mScratch[4];
        float y = mScratch[5];
        float w = icon.getWidth();
        float h = icon.getHeight();
        // Centres the icon horizontally on the projected point; the point marks its bottom edge.
        x = x - 0.5f * w;

        icon.setMinX((int) x);
        icon.setMaxX((int) x + icon.getWidth());
        // Turns GL's bottom-up window y into touch coordinates counted from the top. With mHeight
        // 1000, y 300 and a 64-pixel icon, the box runs from 636 to 700.
        icon.setMinY(mHeight - (int) y - icon.getHeight());
        icon.setMaxY(mHeight - (int) y);
        mLabels.draw(gl, x, y, w, h, icon.getTex());
    }

    /**
     * 아이콘 라벨을 그린다.
     *
     * @param gl       opengl
     * @param fLPos    아이콘 좌표
     * @param strLabel 아이콘 라벨
     */
    private void drawText(GL10 gl, float[] fLPos, String strLabel) {
        float x, y;
        mScratch[0] = fLPos[0];
        mScratch[1] = fLPos[1];
        mScratch[2] = fLPos[2];
        mScratch[3] = 1.0f;
        mProjector.project(mScratch, 0, mScratch, 4);

        // Moves the label 16 px left per character and 128 px up; for example a 4-letter name
        // starts 64 px left of the anchor.
        x = mScratch[4] - strLabel.length() * 16;
        y = mScratch[5] + 8 * 16;

        // Each call adds the string to the LabelMaker and draws it in its own begin and end pair,
        // which happens before drawIcon's icon pass starts.
        mLabels.beginAdding(gl);
        mLabelId = mLabels.add(gl, strLabel, mLabelPaint);
        mLabels.endAdding(gl);

        mLabels.beginDrawing(gl, mWidth, mHeight);
        mLabels.draw(gl, x, y, mLabelId);
        mLabels.endDrawing(gl);
    }

    /**
     * Buffer 생성(Float)
     *
     * @param array 해당 배열 값
     * @return 생성한 버퍼 값
     */
    protected FloatBuffer createFloatBuffer(float[] array) {
        // GL vertex pointers need a direct buffer in native byte order. Float.SIZE / 8 gives 4
        // bytes per float, and position is rewound to 0 so GL reads from the first element.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * Float.SIZE / 8);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(array);
        floatBuffer.position(0);
        return floatBuffer;
    }

    /**
     * Buffer 생성(Short)
     *
     * @param array 해당 배열 값
     * @return 생성한 버퍼 값
     */
    protected ShortBuffer createShortBuffer(short[] array) {
        // Short.SIZE / 8 is 2 bytes per index, matching GL_UNSIGNED_SHORT.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * Short.SIZE / 8);
        byteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
        shortBuffer.put(array);
        shortBuffer.position(0);
        return shortBuffer;
    }

    /**
     * 그리기 메쉬에는 Path
     *
     * @param gl opengl
     */
    private void drawPath(GL10 gl) {
        // Draws the main route as a 50-wide line strip through every animation point, in order.
        // The points are transformed by mMatrix here because the modelview is identity when this
        // runs. The indices are cast to short, which holds values up to 32767.
        int len = gData.getPathIconAnimation().size();
        float[] vertex = new float[len * 3];
        short[] index = new short[len];
        float[] p = new float[]{0, 0, 0};
        float[] mp = new float[]{0, 0, 0};
        for (int i = 0; i < len; i++) {
            Animation pA = gData.getPathIconAnimation().get(i);
            p[0] = pA.getX();
            p[1] = pA.getY();
            p[2] = pA.getZ();

            p = pA.getPosition();
            mp = mMatrix.GetPointByMatrix(p);

            vertex[i * 3] = mp[0];
            vertex[i * 3 + 1] = mp[1];
            vertex[i * 3 + 2] = mp[2];

            index[i] = (short) i;
        }

        FloatBuffer vertexBuffer = createFloatBuffer(vertex);
        ShortBuffer indexBuffer = createShortBuffer(index);

        // Texturing is turned off so the line takes the plain colour set just below. The colour
        // depends on whether a safe search is showing.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_COLOR_MATERIAL);
        if (isSafeSearch) gl.glColor4f(0.07f, 0.78f, 0.925f, 1.0f);
        else gl.glColor4f(0.984f, 0.921f, 0.639f, 1.0f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glLineWidth(50);
        gl.glDrawElements(GL10.GL_LINE_STRIP, index.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

        // These smoothing and tex-env settings are left on for everything drawn after this.
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glEnable(GL10.GL_POINT_SMOOTH);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    }

    /**
     * Same points as drawPath in a fixed colour at width 25. Because it follows drawPath, it shows
     * as a narrower line inside the 50-wide one.
     */
    private void drawPathStrike(GL10 gl) {
        int len = gData.getPathIconAnimation().size();
        float[] vertex = new float[len * 3];
        short[] index = new short[len];
        float[] p = new float[]{0, 0, 0};
        float[] mp = new float[]{0, 0, 0};
        for (int i = 0; i < len; i++) {
            Animation pA = gData.getPathIconAnimation().get(i);
            p[0] = pA.getX();
            p[1] = pA.getY();
            p[2] = pA.getZ();

            p = pA.getPosition();
            mp = mMatrix.GetPointByMatrix(p);

            vertex[i * 3] = mp[0];
            vertex[i * 3 + 1] = mp[1];
            vertex[i * 3 + 2] = mp[2];

            index[i] = (short) i;
        }

        FloatBuffer vertexBuffer = createFloatBuffer(vertex);
        ShortBuffer indexBuffer = createShortBuffer(index);

        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_COLOR_MATERIAL);
        gl.glColor4f(1f, 0.644f, 0f, 1f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glLineWidth(25);
        gl.glDrawElements(GL10.GL_LINE_STRIP, index.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glEnable(GL10.GL_POINT_SMOOTH);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    }

    /**
     * Draws the second (safe) route from the second animation list at width 50. It comes before
     * drawPath so the main route lies on top.
     */
    private void drawPathSafe(GL10 gl) {
        int len = gData.getPathIconAnimation2().size();
        float[] vertex = new float[len * 3];
        short[] index = new short[len];
        float[] p = new float[]{0, 0, 0};
        float[] mp = new float[]{0, 0, 0};
        for (int i = 0; i < len; i++) {
            Animation pA = gData.getPathIconAnimation2().get(i);
            p[0] = pA.getX();
            p[1] = pA.getY();
            p[2] = pA.getZ();

            p = pA.getPosition();
            mp = mMatrix.GetPointByMatrix(p);

            vertex[i * 3] = mp[0];
            vertex[i * 3 + 1] = mp[1];
            vertex[i * 3 + 2] = mp[2];

            index[i] = (short) i;
        }

        FloatBuffer vertexBuffer = createFloatBuffer(vertex);
        ShortBuffer indexBuffer = createShortBuffer(index);

        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_COLOR_MATERIAL);
        gl.glColor4f(0.07f, 0.51f, 0.7f, 1f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glLineWidth(50);
        gl.glDrawElements(GL10.GL_LINE_STRIP, index.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glEnable(GL10.GL_POINT_SMOOTH);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    }

    /**
     * 기본 배경 화면을 그린다.
     *
     * @param gl opengl
     */
    private void drawBack(GL10 gl) {
        // A backdrop quad at the far plane, sized at ten times the viewport. Under the identity
        // modelview, the 45° view reaches 10000 · tan(22.5°) ≈ 4142 units above centre at that
        // depth; a 1000-pixel-high view gives the quad a half-height of 10000, enough to fill the
        // screen.
        float[] vertex = new float[]{//4vertex
                -mWidth * 10, -mHeight * 10, -10000.0f,
                -mWidth * 10, mHeight * 10, -10000.0f,
                mWidth * 10, mHeight * 10, -10000.0f,
                mWidth * 10, -mHeight * 10, -10000.0f
        };
        // The triangles (0,3,2) and (0,2,1) run counter-clockwise as seen from the camera, so with
        // GL_CULL_FACE on, their front faces are drawn.
        short[] index = new short[]{0, 3, 2, 0, 2, 1};

        // v is 1 at the bottom edge and 0 at the top.
        float[] tex = new float[]{0.00f, 1.0f,
                0, 0.00f,
                1.0f, 0,
                1.0f, 1.0f,};

        FloatBuffer vertexBuffer = createFloatBuffer(vertex);
        FloatBuffer texBuffer = createFloatBuffer(tex);
        ShortBuffer indexBuffer = createShortBuffer(index);

        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, gData.getBackTexture());
        // Under MODULATE the texture's colour is kept and its alpha scaled by 0.7. Drawn last at
        // the far plane, the quad fills only pixels that no node reached.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 0.7f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, index.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * 화면 설정 화면을 초기화한다.
     *
     * @param gl opengl
     */
    public void setupViewModel(GL10 gl) {
        // Sets the same projection as onSurfaceChanged and resets the modelview before the nodes
        // are drawn.
        gl.glViewport(0, 0, mWidth, mHeight);
        float ratio = (float) mWidth / mHeight;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45.0f, ratio, 0.1f, 10000);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /**
     * Scene을 그린다.
     *
     * @param gl opengl
     */
    public void renderScene(GL10 gl) {
        // The nodes have to be collected and sorted before they are drawn, and the backdrop comes
        // after them so the depth test keeps it behind.
        setupViewModel(gl);
        computeTraversal();
        this.drawNode(gl);
        drawBack(gl);
    }

    /**
     * Node List에 정보를 넣는다.
     */
    public void computeTraversal() {
        // Works on clones, so the per-frame transform and transparency never change gData's scene
        // list.
        listNode.clear();       // List 초기화
        mMatrix.GetCamera(mCamera);

        ArrayList<Node> listScene = gData.getSceneList();
        for (int i = 0; i < listScene.size(); i++) {
            Node node = listScene.get(i);

            Node bNode = node.Clone();      // Node를 복사한다.
            bNode.computeMatrix(mMatrix.mMatrix);

            // 카메라 뒤쪽 노드는 제외
            if (bNode.m_minZ > 0) continue;

            // 선색이 아닐 때 반투명한 오브젝트
            if (mMenuMode == 2 && !bAnimationNavigation){
                bNode.m_fTransparency = 0.5f;
                bNode.m_bTransparency = true;
            }

            /*
             * 해당 노드명에 따라 지도 오브젝트에 대한 처리
             *
             * 1) "fire" 처리 -> 검색을 통해 통로 검색을 넘겼을 때 안심 or 위험 표시
             * 2) 그 외 오브젝트 -> 안전 검색 중이면 반투명, 아니면 불투명
             */
            if (bNode.m_objCode.contains("fire")) {
                // Nodes whose code contains "fire" are fully transparent unless a safe search is
                // showing and their code contains one of the first five selected entries. For
                // example, with "fire2" selected, "fire2_a" becomes opaque and "fire3" becomes
                // invisible. getSelectedSafe must return at least five entries.
                if (isSafeSearch) {
                    ArrayList<String> listFire = ((ThreeDimensionActivity) ThreeDimensionActivity.context3d).getSelectedSafe();
                    for (int j = 0; j < 5; j++) {
                        if (!listFire.get(j).equals("")) {
                            if (bNode.m_objCode.contains(listFire.get(j))) {
                                bNode.m_fTransparency = 1.0f;
                                break;
                            }
                            bNode.m_fTransparency = 0.f;
                            bNode.m_bTransparency = true;
                        }
                    }
                } else {
                    bNode.m_fTransparency = 0.f;
                    bNode.m_bTransparency = true;
                }
            } else if (isSafeSearch) {
                bNode.m_fTransparency = 0.5f;
                bNode.m_bTransparency = true;
            } else {
                bNode.m_fTransparency = 1.0f;
                bNode.m_bTransparency = false;
            }

            // Insertion sort on ascending m_minZ, the same ordering drawIcon uses for icons.
            boolean inserted = false;
            for (int j = 0; j < listNode.size(); j++) {
                Node aNode = listNode.get(j);
                if (bNode.m_minZ < aNode.m_minZ) {
                    listNode.add(j, bNode);
                    inserted = true;
                    break;
                }

            }
            if (!inserted) {
                listNode.add(bNode);
            }
        }
    }

    /**
     * Node List를 그린다.
     */
    public void drawNode(GL10 gl) {
        // Blending and the alpha test are turned on only around transparent nodes and off again
        // afterwards, so opaque nodes are drawn without blending.
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        for (int i = 0; i < listNode.size(); i++) {
            Node node = listNode.get(i);
            if (node.m_bTransparency) {
                gl.glEnable(GL10.GL_BLEND);
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                gl.glEnable(GL10.GL_ALPHA_TEST);
                gl.glAlphaFunc(GL10.GL_GREATER, 0.1f);
                node.draw(gl);
                gl.glDisable(GL10.GL_BLEND);
                gl.glDisable(GL10.GL_ALPHA_TEST);
            } else {
                node.draw(gl);
            }
        }

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    /**
     * POI 리스트와 화면 설정 값을 초기화한다.
     */
    public void initView() {
        // Puts the view back to the initial state: only exit icons remain, their textures are
        // reloaded, all three timers stop, the matrix is read from the model's initial-view
        // string, and the pivot returns to the model midpoint.
        initPOIList();
        m_bPOIClear = true;
        viewAnimationTimer.cancel();
        pathAnimationTimer.cancel();
        pathAnimationTimer2.cancel();
        mMatrix.setMatrixByString(gData.getInitView());
        mTarget[0] = gData.getMidX();
        mTarget[1] = gData.getMidY();
        mTarget[2] = gData.getMidZ();

        requestRender();
    }

    /**
     * path에 따른 카메라 시점 설정
     *
     * @param sFPos 시작점
     * @param sTPos 끝점
     */
    public void setHitPoint(float[] sFPos, float[] sTPos) {
        // Resets to the initial view, then sets the pivot halfway between the two points. The view
        // is shifted by the difference between the transformed camera and pivot, then moved a
        // further amount along z.
        mMatrix.setMatrixByString(gData.getInitView());

        mMatrix.GetCamera(mCamera);
        mTarget = new float[]{(sFPos[0] + sTPos[0]) / 2, (sFPos[1] + sTPos[1]) / 2, (sFPos[2] + sTPos[2]) / 2};
        float[] fM = mMatrix.GetPointByMatrix(mCamera);
        float[] fP = mMatrix.GetPointByMatrix(mTarget);

        // When the two points are the same, the z shift is a fixed 100. Otherwise it is 1.5 times
        // their view-space Manhattan distance: points 40 apart in x and 20 in z give 60, so the
        // shift is 90.
        if (sFPos[0] == sTPos[0] && sFPos[1] == sTPos[1] && sFPos[2] == sTPos[2]) {
            mMatrix.translate(fM[0] - fP[0], fM[1] - fP[1], fM[2] - fP[2] - 100);
        } else {
            float[] fFPos = mMatrix.GetPointByMatrix(sFPos);
            float[] fTPos = mMatrix.GetPointByMatrix(sTPos);
            float fDis = Math.abs(fFPos[0] - fTPos[0]) + Math.abs(fFPos[1] - fTPos[1]) + Math.abs(fFPos[2] - fTPos[2]);
            mMatrix.translate(fM[0] - fP[0], fM[1] - fP[1], fM[2] - fP[2] - fDis * 1.5f);
        }

        requestRender();
    }

    /**
     * X축에 대한 회전
     *
     * @param fAngle 의 회전 각도
     */
    public void rotateObjX(float fAngle) {
        // Moving the pivot to the origin, rotating, then moving it back turns the scene about the
        // pivot rather than about the view origin.
        float[] mObPos = mMatrix.GetPointByMatrix(mTarget);
        mMatrix.translate(-mObPos[0], -mObPos[1], -mObPos[2]);
        mMatrix.rotate(1f, 0f, 0f, fAngle);
        mMatrix.translate(mObPos[0], mObPos[1], mObPos[2]);
        requestRender();
    }

    /**
     * Y축에 대한 회전
     *
     * @param fAngle 의 회전 각도입니다.
     */
    public void rotateObjY(float fAngle) {
        float[][] inverse = new float[4][4];
        // The axis is the transformed direction of a point 100 units above the camera, reduced to
        // unit length. mCamera still holds the last frame's value here, since GetCamera is called
        // only afterwards.
        float[] mTargetT = new float[]{mCamera[0], mCamera[1] + 100, mCamera[2]};

        float[] fPos;
        fPos = mMatrix.GetPointByMatrix(mTargetT);

        float[] mObPos = mMatrix.GetPointByMatrix(mTarget);
        mMatrix.InverseMatrix(inverse);
        mMatrix.GetCamera(mCamera);
        mMatrix.ReduceToUnit(fPos);
        mMatrix.translate(-mObPos[0], -mObPos[1], -mObPos[2]);
        mMatrix.rotate(fPos[0], fPos[1], fPos[2], fAngle);
        mMatrix.translate(mObPos[0], mObPos[1], mObPos[2]);

        requestRender();
    }

    /**
     * 주어진 회전 축에 대한 각도
     *
     * @param fX 　축의 x
     * @param fY 　축의 y
     * @param fZ 　축의 z
     * @param fA 　각각
     */
    public void rotate(float fX, float fY, float fZ, float fA) {
        // A nonzero fY swaps in the same upward axis rotateObjY uses, but turns about the view
        // origin with no pivot step; otherwise the given axis is used as is.
        if (fY != 0) {
            float[] mTargetT = new float[]{mCamera[0], mCamera[1] + 100, mCamera[2]};
            float[] fPos = mMatrix.GetPointByMatrix(mTargetT);
            mMatrix.ReduceToUnit(fPos);
            mMatrix.rotate(fPos[0], fPos[1], fPos[2], fA);
        } else {
            mMatrix.rotate(fX, fY, fZ, fA);
        }

        requestRender();
    }

    /**
     * translate
     *
     * @param x x축의 값
     * @param y y축의 값
     * @param z z축의 값
     */
    public void translate(float x, float y, float z) {
        float[] mObjPos = new float[]{0f, 0f, 0f};
        float[] fOP1 = new float[]{0f, 0f, 0f};
        float[] fOP2 = new float[]{0f, 0f, 0f};
        float[][] inverse = new float[4][4];
        mMatrix.InverseMatrix(inverse);

        // A nonzero x or y is applied as a plain translation; only a pure z move gets the tilt
        // correction below.
        if (x != 0) {
            mMatrix.translate(x, y, z);
        } else if (y != 0) {
            mMatrix.translate(x, y, z);
        } else if (z != 0) {
            mObjPos[0] = 0f;
            mObjPos[1] = 0f;
            mObjPos[2] = 0f;
            // Takes the view origin and a point 1000 units ahead back into model space. fRadX is
            // the height drop between them over their horizontal distance, the view's pitch.
            mMatrix.GetPointByMatrix(inverse, mObjPos, fOP1);
            mObjPos[0] = 0f;
            mObjPos[1] = 0f;
            mObjPos[2] = -1000f;
            mMatrix.GetPointByMatrix(inverse, mObjPos, fOP2);
            float fRadX = (float) Math.atan2(fOP1[1] - fOP2[1], Math.sqrt((fOP2[0] - fOP1[0]) * (fOP2[0] - fOP1[0]) + (fOP2[2] - fOP1[2]) * (fOP2[2] - fOP1[2])));
            float moveY = (float) (Math.tan((fRadX)) * (-z));
            float fLeng = (float) Math.sqrt(x * x + moveY * moveY + z * z);

            x = 0;
            // The move is rebuilt as (0, tan(pitch)·-z, z) and rescaled to length |z|. With a 45°
            // pitch and z = 10, moveY = -10 and fLeng ≈ 14.14, so y ≈ -7.07 and z ≈ 7.07. The
            // step length stays 10, split between height and depth by the tilt. Any x or y passed
            // with a nonzero z is dropped.
            y = (moveY / fLeng * Math.abs(z));
            z = (z / fLeng * Math.abs(z));

            mMatrix.translate(x, y, z);
        }
        requestRender();
    }

    /**
     * 줌
     *
     * @param Mag Mag
     */
    public void translateZoom(float Mag) {
        // Moves along view z; a pinch that spreads the fingers gives a positive Mag.
        mMatrix.translate(0f, 0f, Mag);
        requestRender();
    }

    /**
     * POI 아이콘 텍스처를 불러온다.
     *
     * @param gl opengl
     */
    public void loadPOI(GL10 gl) {
        // Runs on the GL thread and rebuilds listIcon from listAddIcon, keeping only icons whose
        // texture id is nonzero. isbTex chooses between a file path and a resource id, and the
        // loader writes the width and height into nWH.
        listIcon.clear();
        for (int i = 0; i < listAddIcon.size(); i++) {
            Icon icon = listAddIcon.get(i);
            int[] nWH = new int[]{0, 0};
            Log.d("POI Icon Path", "Path : " + icon.getTexPath());
            if (icon.isbTex()) {
                icon.setTex(gData.getTexManage().loadIcon(gl, mContext, icon.getTexPath(), nWH));
            } else {
                icon.setTex(gData.getTexManage().loadIcon(gl, mContext, icon.getRes(), nWH));
            }
            icon.setWidth(nWH[0]);
            icon.setHeight(nWH[1]);
            if (icon.getTex() != 0) {
                listIcon.add(icon);
            }
        }
    }
    /**
     * The same texture loading for the safe-route icons in listAddIcon2.
     */
    public void loadPOISafe(GL10 gl) {
        listIcon2.clear();
        for (int i = 0; i < listAddIcon2.size(); i++) {
            Icon icon = listAddIcon2.get(i);
            int[] nWH = new int[]{0, 0};
            Log.d("POI Icon Path", "Path : " + icon.getTexPath());
            if (icon.isbTex()) {
                icon.setTex(gData.getTexManage().loadIcon(gl, mContext, icon.getTexPath(), nWH));
            } else {
                icon.setTex(gData.getTexManage().loadIcon(gl, mContext, icon.getRes(), nWH));
            }
            icon.setWidth(nWH[0]);
            icon.setHeight(nWH[1]);
            if (icon.getTex() != 0) {
                listIcon2.add(icon);
            }
        }
    }

    /**
     * POi List 초기화
     */
    public synchronized void initPOIList() {
        // Both added lists are cleared, but only listAddIcon is refilled: every POI of type "exit"
        // becomes an unnamed icon whose image is its name plus ".png".
        listAddIcon.clear();
        listAddIcon2.clear();

        Iterator<POI> iteratorPOI = listPOI.iterator();
        while (iteratorPOI.hasNext()) {
            POI poi = iteratorPOI.next();
            if (poi.getType().equals("exit")) {
                String sIcon = poi.getImgName() + ".png";
                addPOI("", poi.getPosition(), sIcon);
            }
        }
    }

    /**
     * POI를 더한다.
     *
     * @param strName POI명
     * @param fpos    POI위치
     * @param nIcon   Icon
     */
    public synchronized void addPOI(String strName, float[] fpos, int nIcon) {
        // Synchronized so the UI thread can't change the list while onDrawFrame's locked block is
        // iterating it. Raising m_bPOIClear makes the next frame load the texture.
        Icon recIcon = new Icon();
        recIcon.setName(strName);
        recIcon.setPosition(fpos);
        recIcon.setRes(nIcon);
        recIcon.setbTex(false);
        listAddIcon.add(recIcon);
        m_bPOIClear = true;
    }

    /**
     * Same as above, but the icon image comes from a file path, not a resource.
     */
    public synchronized void addPOI(String strName, float[] fpos, String sIcon) {
        Icon recIcon = new Icon();
        recIcon.setName(strName);
        recIcon.setPosition(fpos);
        recIcon.setTexPath(sIcon);
        recIcon.setbTex(true);
        listAddIcon.add(recIcon);
        m_bPOIClear = true;
    }

    /**
     * Adds to the safe-route list that drawIconSafe and loadPOISafe read.
     */
    public synchronized void addPOI2(String strName, float[] fpos, int nIcon) {
        Icon recIcon = new Icon();
        recIcon.setName(strName);
        recIcon.setPosition(fpos);
        recIcon.setRes(nIcon);
        recIcon.setbTex(false);
        listAddIcon2.add(recIcon);
        m_bPOIClear = true;
    }

    /**
     * POI 아이콘에 ID 얻기
     *
     * @param x x위치
     * @param y y위치
     * @return 아이콘 ID
     */
    public synchronized String GetIconID(int x, int y) {
        // Checks only listIcon, in its far-to-near order, and returns the name of the first icon
        // whose box strictly contains the point. Unnamed icons return "" just like a miss. The
        // boxes are the ones drawLabel computed on the last frame.
        String strID = "";
        for (int i = 0; i < listIcon.size(); i++) {
            Icon icon = listIcon.get(i);
            if (icon.getMinX() < x && icon.getMaxX() > x && icon.getMinY() < y && icon.getMaxY() > y) {
                strID = icon.getName();
                break;
            }
        }
        return strID;
    }

    /**
     * Told about each step of the view animation; it must be set before the view timer ticks while
     * bAnimationNavigation is true.
     */
    private AnimationProgressListener animationListener;

    public ArrayList<Animation> getPathViewAnimationList() {
        return gData.getPathViewAnimation();
    }

    public int getPathViewSize() {
        return gData.getPathViewAnimation().size();
    }

    /**
     * Shows view frame nCount, which must be below the list size. The frame's stored matrix is
     * copied, moved 6.6 down and 15 back, then tilted about X. An empty list does nothing.
     */
    public void setAnimationView(int nCount) {
        if (gData.getPathViewAnimation().size() < 1) return;
        nViewAnimationCount = nCount;
        Animation pA = gData.getPathViewAnimation().get(nCount);
        mMatrix.copyMatrix(pA.getMatrix(), mMatrix.mMatrix);
        mMatrix.translate(0, -6.6f, -15);
        mMatrix.rotate(1, 0, 0, 0.26179934f);
        requestRender();
    }

    /**
     * 시야 애니메이션을 처리한다.
     */
    public void initAnimationView() {
        ArrayList<Animation> listPathViewAnimation = getPathViewAnimationList();
        if (listPathViewAnimation.size() == 0) return;

        // Wraps at the last index: with 5 frames, successive ticks report 1, 2, 3, 4 and then 0.
        if (nViewAnimationCount >= listPathViewAnimation.size() - 1) {
            nViewAnimationCount = 0;
            animationListener.onProgressChange(nViewAnimationCount);
        } else {
            animationListener.onProgressChange(++nViewAnimationCount);
        }
        requestRender();
    }

    public void AnimationPath() {
        ArrayList<Animation> listPathIconAnimation = gData.getPathIconAnimation();
        // At the end of the list the timer stops and restarts from step 0 after 500 ms, but only
        // outside safe search. In safe search AnimationPath2's restart resets both counters, which
        // keeps the two markers in step.
        if (nPathAnimationCount >= listPathIconAnimation.size() - 1) {
            pathAnimationTimer.cancel();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isSafeSearch) {
                        nPathAnimationCount = 0;
                        pathAnimationTimer.start();
                    }
                }
            }, 500);
        } else {
            nPathAnimationCount++;
        }

        requestRender();
    }

    public void AnimationPath2() {
        ArrayList<Animation> listPathIconAnimation2 = gData.getPathIconAnimation2();
        if (nPathAnimationCount2 >= listPathIconAnimation2.size() - 1) {
            pathAnimationTimer2.cancel();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Restarts both markers together from step 0.
                    nPathAnimationCount = 0;
                    nPathAnimationCount2 = 0;
                    pathAnimationTimer.start();
                    pathAnimationTimer2.start();
                }
            }, 500);
        } else {
            nPathAnimationCount2++;
        }

        requestRender();
    }

    /**************************************************************************************
     * POI를 추가한다.
     *
     * @param strName POI명
     * @param plist POI위치
     * @param index Icon
     **************************************************************************************/
    public synchronized void setPositionPOI(String strName, float[] plist, int index) {
        // Adds a resource icon without raising m_bPOIClear, so its texture is loaded only when
        // some other change triggers loadPOI.
        Icon icon = new Icon();
        icon.setName(strName);
        icon.setPosition(plist);
        icon.setRes(index);

        listAddIcon.add(icon);
    }

    /**************************************************************************************
     * POI를 삭제한다.
     *
     *@param strName POI명
     **************************************************************************************/
    public synchronized void removePositionPOI(String strName) {
        // Removes only the first icon with a matching name and does not request a redraw.
        for (int i = 0; i < listAddIcon.size(); i++) {
            Icon bIcon = listAddIcon.get(i);
            if (bIcon.getName().equals(strName)) {
                listAddIcon.remove(i);
                break;
            }
        }
    }

    /**
     * Keeps the shortest and second-shortest exits by path length. With lengths 30, 12 and 20, the
     * first exit is the first best; 12 moves it to second place; 20 then replaces it as second.
     * pathD ends at the 12 exit and pathD2 at the 20 exit.
     */
    public synchronized int getSearchExit(POI poiStart){

        isSafeSearch = true;

        float fMin = 0;
        float fMin2 = 10000;
        boolean found = false;
        String strStart = "", strEnd = "", strEnd2 = "";

        pathS = poiStart.getPosition();

        Iterator<POI> iteratorPOI2 = listPOI.iterator();
        while (iteratorPOI2.hasNext()) {
            POI poi2 = iteratorPOI2.next();
            if (poi2.getType().equals("exit")) {

                float[] pExit = poi2.getPosition();
                float fLen = gData.PathSearch(pathS, pExit, false);
                if (!found) {
                    found = true;
                    fMin = fLen;

                    strStart = poiStart.getLanguage().getSystemLanguage(mContext);
                    strEnd = poi2.getLanguage().getSystemLanguage(mContext);

                    pathD = pExit;

                    continue;
                }
                if (fMin > fLen) {
                    fMin2 = fMin;
                    fMin = fLen;

                    strEnd2 = strEnd;

                    strStart = poiStart.getLanguage().getSystemLanguage(mContext);
                    strEnd = poi2.getLanguage().getSystemLanguage(mContext);

                    pathD2 = pathD;
                    pathD = pExit;
                } else if (fMin2 > fLen) {
                    fMin2 = fLen;

                    strEnd2 = poi2.getLanguage().getSystemLanguage(mContext);
                    pathD2 = pExit;
                }
            }

        }

        // Returns 0 when there is no exit or the best length is 0. With a single exit, pathD2
        // keeps whatever it held before.
        if (fMin == 0) return 0;

        initPOIList();
        addPOI(strStart, pathS, R.drawable.icon_start);
        addPOI(strEnd, pathD, R.drawable.icon_end);
        addPOI(strEnd2, pathD2, R.drawable.icon_end);

        ((ThreeDimensionActivity) ThreeDimensionActivity.context3d).setPoiStart(pathS);
        ((ThreeDimensionActivity) ThreeDimensionActivity.context3d).setPoiEnd(pathD);

        ((ThreeDimensionActivity) ThreeDimensionActivity.context3d).setNameStart(strStart);
        ((ThreeDimensionActivity) ThreeDimensionActivity.context3d).setNameEnd(strEnd);

        // Running the search again for the chosen pair means the PathSearch call just before
        // MakeAnimation is for the chosen route, not for the last exit the loop tried.
        float fLen = gData.PathSearch(pathS, pathD, false);
        if (fLen == 0) return 0;
        gData.MakeAnimation();

        ArrayList<Animation> listPathIconAnimation = gData.getPathIconAnimation();               // Animation에 따른 Icon
        // Starts the marker one twentieth of the way along the path, for example at index 10 of
        // 200 points. The list must hold at least one point.
        pathIconLen = listPathIconAnimation.size() / 20;
        Animation pA = listPathIconAnimation.get(pathIconLen);
        float[] p = pA.getPosition();
        addPOI("", p, R.drawable.animation1);

        float fLen2 = gData.PathSearch(pathS, pathD2, true);
        if (fLen2 == 0) return 0;
        gData.MakeAnimation2();

        ArrayList<Animation> listPathIconAnimation2 = gData.getPathIconAnimation2();               // Animation에 따른 Icon
        pathIconLen2 = listPathIconAnimation2.size() / 20;
        Animation pA2 = listPathIconAnimation2.get(pathIconLen2);
        float[] p2 = pA2.getPosition();
        addPOI2("", p2, R.drawable.animation2);

        nViewAnimationCount = 0;
        nPathAnimationCount = 0;
        nPathAnimationCount2 = 0;

        // Enters route mode, resets the counters, and restarts both marker timers from scratch.
        mMenuMode = 2;
        viewAnimationTimer.cancel();
        pathAnimationTimer.cancel();
        pathAnimationTimer2.cancel();
        pathAnimationTimer.start();
        pathAnimationTimer2.start();

        setHitPoint(pathS, pathD);

        // Returns the main route length cut to an int.
        return (int) fLen;
    }

    /**
     * Heading of the last segment checked; it carries over between calls, so the first turn check
     * compares against the previous search's last heading, or 0 before any search.
     */
    private double prevDegree = 0;
    /**
     * Replaced on every getSearchPath and handed to the activity at the end.
     */
    private ArrayList<Navigation> navigationArrayList = new ArrayList<>();

    public synchronized int getSearchPath(String strStart, String strEnd){
        navigationArrayList = new ArrayList<>();

        isSafeSearch = false;

        float fMin = 0;
        boolean found = false;

        String tStart = "";
        String tEnd = "";

        Iterator<POI> iteratorPOIStart = listPOI.iterator();
        while (iteratorPOIStart.hasNext()) {
            POI poiStart = iteratorPOIStart.next();
            // Start and end POIs match by substring of their localized names, with "direction"
            // types left out. Start POIs of type "map" or "exit" must match exactly; end POIs of
            // type "map" are always skipped and "exit" ones must match exactly. Among all pairs
            // the shortest path wins, and ties keep the first.
            if (poiStart.getLanguage().getSystemLanguage(mContext).contains(strStart)
                    && !poiStart.getType().equals("direction")) {
                if ((poiStart.getType().equals("map")
                        && !poiStart.getLanguage().getSystemLanguage(mContext).equals(strStart))
                        || (poiStart.getType().equals("exit")
                        && !poiStart.getLanguage().getSystemLanguage(mContext).equals(strStart))) continue;

                float[] pStart = poiStart.getPosition();

                Iterator<POI> iteratorPOIEnd = listPOI.iterator();
                while (iteratorPOIEnd.hasNext()) {
                    POI poiEnd = iteratorPOIEnd.next();
                    if (poiEnd.getLanguage().getSystemLanguage(mContext).contains(strEnd)
                            && !poiEnd.getType().equals("direction")) {
                        if (poiEnd.getType().equals("map")
                                || (poiEnd.getType().equals("exit")
                                && !poiEnd.getLanguage().getSystemLanguage(mContext).equals(strEnd))) continue;

                        float[] pEnd = poiEnd.getPosition();

                        float fLen = gData.PathSearch(pStart, pEnd, false);
                        if (!found) {
                            found = true;
                            fMin = fLen;

                            tStart = poiStart.getLanguage().getSystemLanguage(mContext);
                            tEnd = poiEnd.getLanguage().getSystemLanguage(mContext);

                            this.pathS = pStart;
                            this.pathD = pEnd;

                            continue;
                        }
                        if (fMin > fLen) {
                            fMin = fLen;

                            tStart = poiStart.getLanguage().getSystemLanguage(mContext);
                            tEnd = poiEnd.getLanguage().getSystemLanguage(mContext);

                            this.pathS = pStart;
                            this.pathD = pEnd;
                        }
                    }
                }
            }
        }

        // 0 means no pair matched or the best pair's length was 0.
        if (fMin == 0) return 0;

        initPOIList();
        addPOI(tStart, pathS, R.drawable.icon_start);
        addPOI(tEnd, pathD, R.drawable.icon_end);

        ((ThreeDimensionActivity) ThreeDimensionActivity.context3d).setPoiStart(pathS);
        ((ThreeDimensionActivity) ThreeDimensionActivity.context3d).setPoiEnd(pathD);

        float fLen = gData.PathSearch(pathS, pathD, false);
        if (fLen == 0) return 0;
        gData.MakeAnimation();    // 애니매이션 설정

        ArrayList<Animation> listPathIconAnimation = gData.getPathIconAnimation();               // Animation에 따른 Icon
        pathIconLen = listPathIconAnimation.size() / 20;
        Animation pA = listPathIconAnimation.get(pathIconLen);
        float[] p = pA.getPosition();
        addPOI("", p, R.drawable.animation);

        nViewAnimationCount = 0;
        nPathAnimationCount = 0;
        mMenuMode = 2;
        viewAnimationTimer.cancel();
        pathAnimationTimer.cancel();
        pathAnimationTimer.start();

        setHitPoint(pathS, pathD);

        // Builds turn-by-turn steps: code 0 for the first point and 1 for the last. A height
        // change above 0.15 gives 2 and below -0.15 gives 3, each counting a third of the segment
        // length. Otherwise the heading within ±3° of the previous one gives 5, larger gives 4,
        // smaller gives 6. A step with the same code as the last entry is merged into it.
        int index = 0;
        ArrayList<Animation> listPathViewAnimation = getPathViewAnimationList();

        for (int i = 0; i < listPathViewAnimation.size(); i++) {
            if (i == 0) {
                navigationArrayList.add(new Navigation(0, 0, i));
                // index always equals the number of entries, so index - 1 is the entry that merges
                // update.
                index++;
            } else if (i == listPathViewAnimation.size() - 1) {
                navigationArrayList.add(new Navigation(0, 1, i));
            } else {
                double before_x = listPathViewAnimation.get(i - 1).getX();
                double before_y = listPathViewAnimation.get(i - 1).getY();
                double before_z = listPathViewAnimation.get(i - 1).getZ();
                double after_x = listPathViewAnimation.get(i).getX();
                double after_y = listPathViewAnimation.get(i).getY();
                double after_z = listPathViewAnimation.get(i).getZ();

                double dX = after_x - before_x;
                double dY = after_y - before_y;
                double dZ = after_z - before_z;
                Navigation before_navigation = navigationArrayList.get(index - 1);
                double distance = getDistance(dX, dY, dZ);
                double degree = getDegree(dX, dZ);

                // For example a segment with dY = 0.5 and length 3 adds 1.0 to a code-2 step.
                if (dY > 0.15) {
                    if (before_navigation.getDirection() == 2) {
                        before_navigation.setDistance(before_navigation.getDistance() + distance / 3.0);
                        before_navigation.setPosition(i);
                        navigationArrayList.set(index - 1, before_navigation);
                    } else {
                        navigationArrayList.add(new Navigation(distance / 3, 2, i));
                        index++;
                    }
                } else if (dY < -0.15) {
                    if (before_navigation.getDirection() == 3) {
                        before_navigation.setDistance(before_navigation.getDistance() + distance / 3.0);
                        before_navigation.setPosition(i);
                        navigationArrayList.set(index - 1, before_navigation);
                    } else {
                        navigationArrayList.add(new Navigation(distance / 3, 3, i));
                        index++;
                    }
                } else {
                    // With a previous heading of 90°, 92° gives code 5, 95° gives 4 and 80° gives
                    // 6.
                    if (degree + 3.0 >= prevDegree && degree - 3.0 <= prevDegree) {
                        if (before_navigation.getDirection() == 5) {
                            before_navigation.setDistance(before_navigation.getDistance() + distance);
                            before_navigation.setPosition(i);
                            navigationArrayList.set(index - 1, before_navigation);
                        } else {
                            navigationArrayList.add(new Navigation(distance, 5, i));
                            index++;
                        }
                    } else if (degree + 3.0 > prevDegree) {
                        if (before_navigation.getDirection() == 4) {
                            before_navigation.setDistance(before_navigation.getDistance() + distance);
                            before_navigation.setPosition(i);
                            navigationArrayList.set(index - 1, before_navigation);
                        } else {
                            navigationArrayList.add(new Navigation(distance, 4, i));
                            index++;
                        }
                    } else if (degree - 3.0 < prevDegree) {
                        if (before_navigation.getDirection() == 6) {
                            before_navigation.setDistance(before_navigation.getDistance() + distance);
                            before_navigation.setPosition(i);
                            navigationArrayList.set(index - 1, before_navigation);
                        } else {
                            navigationArrayList.add(new Navigation(distance, 6, i));
                            index++;
                        }
                    }
                }
                this.prevDegree = degree;
            }

        }

        ((ThreeDimensionActivity) ThreeDimensionActivity.context3d).refreshNavigation(navigationArrayList);
        return (int) fLen;
    }

    /**
     * Heading in degrees from atan2(x, z): 0 points along +z and 90 along +x, so dx = dz = 1 gives
     * 45. Values jump at ±180, so 179° followed by -179° counts as a turn.
     */
    private double getDegree(double x, double z) {
        double rad = Math.atan2(x, z);
        return rad * 180 / Math.PI;
    }

    /**
     * Straight-line length of the segment.
     */
    public double getDistance(double x, double y, double z) {
        return Math.sqrt((x * x) + (y * y) + (z * z));
    }

    private ArrayList<POI> listPOI;

    /**
     * While true, the view timer steps the camera, route markers are hidden, and route mode
     * doesn't make nodes half transparent.
     */
    private boolean bAnimationNavigation = false;
    /**
     * Created with the view, so its callbacks run on the thread that built it.
     */
    private Handler AnimationHandler = new android.os.Handler();

    /**
     * The delayed callback that onTouchEvent postpones on each touch while touch is turned off.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ((ThreeDimensionActivity) ThreeDimensionActivity.context3d).navigationAnimationWalk();
        }
    };

    public boolean isAnimationNavigation() {
        return bAnimationNavigation;
    }

    public void setbAnimationNavigation(boolean bAnimationNavigation) {
        this.bAnimationNavigation = bAnimationNavigation;
    }

    /**
     * Keeps the caller's list itself; it must be set before initGisView and the searches read it.
     */
    public void setPOIList(ArrayList<POI> pList) {
        listPOI = pList;
    }

    /**
     * The timers are exposed so the activity can start or cancel the animations.
     */
    public CountDownTimer getViewAnimationTimer() {
        return viewAnimationTimer;
    }

    public CountDownTimer getPathAnimationTimer() {
        return pathAnimationTimer;
    }
    public CountDownTimer getPathAnimationTimer2() {
        return pathAnimationTimer2;
    }

    public void setAnimationListener(AnimationProgressListener listener) {
        this.animationListener = listener;
    }
}
