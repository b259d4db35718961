/*
 * Holds the data behind a 3D station view: the scene models read from a text file, their textures,
 * a graph of route control points, and the animation point lists built from a route found in that
 * graph. LoadModelFile fills the model list and the scene box; LoadTexture then gives each
 * textured model a texture id. LoadPathInfo must run before PathSearch. PathSearch with false
 * fills listPath, which MakeAnimation then turns into view and icon point lists; true fills
 * listPath2 for MakeAnimation2, so two routes can be held at once. GetHitPoint and InternalCheck
 * are picking helpers that use the stored floor height or caller arrays.
 */
package com.brivevo.station.gis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brivevo.station.R;
import com.brivevo.station.utils.FilePath;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Each method reads or rewrites the fields below in place, and the getters hand out those same
 * list objects, so calls must not overlap.
 */
public class Data {
    /**
     * Scratch buffers for MakeAnimation's smoothing passes; listPathD and listPathD2 play the same
     * role for MakeAnimation2. Both end each call empty.
     */
    private ArrayList<Animation> listPathT = new ArrayList<>();
    private ArrayList<Animation> listPathT2 = new ArrayList<>();
    private ArrayList<Animation> listPathD = new ArrayList<>();
    private ArrayList<Animation> listPathD2 = new ArrayList<>();
    /**
     * Cleared and refilled in place by MakeAnimation, so a reference taken from the getter sees
     * the newest route.
     */
    private ArrayList<Animation> listPathViewAnimation = new ArrayList<>();//视点动画表
    private ArrayList<Animation> listPathViewAnimation2 = new ArrayList<>();
    private ArrayList<Animation> listPathIconAnimation = new ArrayList<>();//图标动画表
    private ArrayList<Animation> listPathIconAnimation2 = new ArrayList<>();
    /**
     * PathSearch writes it in route order, source first; MakeAnimation reads it.
     */
    private ArrayList<PathMove> listPath = new ArrayList<>();    //路径表格，最后形成的路径表
    private ArrayList<PathMove> listPath2 = new ArrayList<>();
    /**
     * One Node per model in file order; cleared at the start of each LoadModelFile call.
     */
    private ArrayList<Node> listScene  = new ArrayList<>();//模型表

    private TexManage texM   = new TexManage();//纹理管理表

    /**
     * Single-precision approximation of pi, used for the headings in Angle.
     */
    private static float M_PI = (float) 3.141592;
    /**
     * Both initView and mainInitView get the first line of the model file.
     */
    private String initView = "";//初始视图
    private String mainInitView = "";//主视图
    private int modelNum = 0;//模型个数
    private int iconNum = 0;

    private int m_nDirectionTex = 0;//方向标
    private int nMinimapTex		= 0;
    private int nLoadingTex		= 0;
    /**
     * Set by LoadTexture to the id that texM.loadIcon returns for the bg_black drawable; read
     * through getBackTexture.
     */
    private int nBackTex		= 0;

    /**
     * Union of all model boxes. With no models loaded they keep their earlier values, 0 at first.
     * minY also serves as the floor height in GetHitPoint.
     */
    private float maxX = 0;//模型范围包围盒
    private float maxY = 0;
    private float maxZ = 0;
    private float minX = 0;
    private float minY = 0;
    private float minZ = 0;

    /**
     * Centre of the scene box, recomputed at the end of each LoadModelFile.
     */
    private float midX = 0;//场景的中心点
    private float midY = 0;
    private float midZ = 0;

    /**
     * PathSearch uses a pathName value minus one as an array index, so the name in row i must be
     * i+1.
     */
    private int[] pathName;           //控制点名
    private float[]	pathX;					//控制点坐标(X,Y,Z)
    private float[]	pathY;
    private float[]	pathZ;
    /**
     * pathData[i][j] is the link cost from point i to point j; 9999 means no link.
     */
    private float[][] pathData; 	  //控制点路径表
    private int pathNum = 0;//控制点个数

    /**
     * 获取模型信息
     * @param	bufferedReader 读取文件的输入流
     */
    public void LoadModelFile(BufferedReader bufferedReader) {
        // Expected layout: initial view line, model count, then per model its row count, name,
        // group, transparency, texture name, that many rows of 9 comma-separated coordinates, the
        // same number of rows of 6 texture values only if the texture name is non-empty, and the
        // same number of rows of 3 index values.
        int i=0;
        String s;
        Node pModel;
        int lineNum = 0;
        try {
            // Clearing makes a reload replace the scene instead of appending to it.
            listScene.clear();
            //初始视图
            s=bufferedReader.readLine();
            s=s.trim();
            initView=s;
            //主视图
            mainInitView=s;
            //模型个数
            s=bufferedReader.readLine();//模型个数
            s=s.trim();
            // A non-numeric count throws NumberFormatException, and a missing line makes trim
            // throw NullPointerException. Only IOException is caught below, so these reach the
            // caller.
            modelNum=Integer.parseInt(s);

            for (i = 0; i < modelNum; i++) {
                //模型lineNum读取
                s= bufferedReader.readLine();
                s=s.trim();
                lineNum = Integer.parseInt(s);
                // Row j fills slots j*9..j*9+8 of sCoord, j*6..j*6+5 of sTex and j*3..j*3+2 of
                // sIndex, so every row must hold at least that many tokens or nextToken throws
                // NoSuchElementException.
                pModel = new Node(lineNum);
                //模型名字
                s=bufferedReader.readLine();
                s=s.trim();
                pModel.m_objCode = s;
                //分组：
                s=bufferedReader.readLine();
                s=s.trim();
                pModel.m_group = Integer.parseInt(s);
                //透明度：
                s=bufferedReader.readLine();
                s=s.trim();
                pModel.m_fTransparency = Float.parseFloat(s);
                //透明度小于1时为透明模型
                if (pModel.m_fTransparency < 1.0f) {
                    pModel.m_bTransparency = true;
                }
                //纹理文件名
                s=bufferedReader.readLine();
                s=s.trim();
                pModel.m_texName = s;
                //读取坐标数据
                for(int j=0;j<lineNum;j++)
                {
                    s=bufferedReader.readLine();
                    s=s.trim();
                    StringTokenizer st=new StringTokenizer(s,",");
                    for(int k=0;k<9;k++)
                    {
                        pModel.sCoord[j*9+k]=Float.parseFloat(st.nextToken());
                    }
                }
                //读取纹理数据
                if(!pModel.m_texName.equals(""))
                {
                    for(int j=0;j<lineNum ;j++)
                    {
                        s=bufferedReader.readLine();
                        s=s.trim();
                        StringTokenizer st=new StringTokenizer(s,",");
                        for(int k=0;k<6;k++)
                        {
                            pModel.sTex[j*6+k]=Float.parseFloat(st.nextToken());
                        }
                    }
                }
                //读取顶点顺序
                for(int j=0;j<lineNum ;j++)
                {
                    s=bufferedReader.readLine();
                    s=s.trim();
                    StringTokenizer st=new StringTokenizer(s,",");
                    for(int k=0;k<3;k++)
                    {
                        // Parsed as float and then cast, so a value such as "12.0" is accepted;
                        // values above 32767 wrap when cast to short.
                        pModel.sIndex[j*3+k]= (short)Float.parseFloat(st.nextToken());
                    }
                }
                // The scene box loop below reads each model's m_min and m_max fields after this
                // call.
                pModel.computeBoundingBox();
                //将模型加入到模型表中
                listScene.add(pModel);
            }
        } catch (IOException e) {
        } finally {
            // The reader is always closed here, even after a read error; models read before an
            // IOException stay in listScene and still count toward the box.
            try { bufferedReader.close(); } catch (IOException e) { }
        }

        //计算场景的包围盒
        for(int j=0 ; j < listScene.size() ; j++)
        {
            pModel = listScene.get(j);
            // The first model seeds the box so the starting zeros do not leak in: if every model
            // has minY = 2, the result is 2, not 0.
            if(j==0)
            {
                maxX = pModel.m_maxX;
                maxY = pModel.m_maxY;
                maxZ = pModel.m_maxZ;
                minX = pModel.m_minX;
                minY = pModel.m_minY;
                minZ = pModel.m_minZ;
            }
            else
            {
                if(maxX < pModel.m_maxX)  maxX = pModel.m_maxX;
                if(maxY < pModel.m_maxY)  maxY = pModel.m_maxY;
                if(maxZ < pModel.m_maxZ)  maxZ = pModel.m_maxZ;
                if(minX > pModel.m_minX)  minX = pModel.m_minX;
                if(minY > pModel.m_minY)  minY = pModel.m_minY;
                if(minZ > pModel.m_minZ)  minZ = pModel.m_minZ;
            }
        }

        // For example minX = -10 and maxX = 30 give midX = 10.
        midX = (minX + maxX) / 2;
        midY = (minY + maxY) / 2;
        midZ = (minZ + maxZ) / 2;
    }

    /**
     * 加载纹理图片，png纹理设为透明
     * @param gl
     * @param context
     * @param stationNameE
     */
    public void LoadTexture(GL10 gl, Context context, String stationNameE){
        // Needs listScene from LoadModelFile. Each textured model without a texture id is read
        // from FilePath.FILE_STATION + station + "/" + texture name, scaled, and uploaded through
        // texM.
        Node pModelA;
        for(int i = 0; i < listScene.size() ; i++)
        {
            Node pModel = listScene.get(i);

            // Models with no texture name get no texture id and keep their transparency flag.
            if(pModel.m_texName.equals("")) continue;

            boolean alreadyLoaded = false;
            // A texture is loaded only while pModel.m_nTex is 0. Once it is set, the loop also
            // visits pModel itself, so alreadyLoaded becomes true and only the transparency flag is copied
            // to models with the same file name.
            for(int j=0 ; j<listScene.size() ; j++)
            {
                pModelA = listScene.get(j);

                if(pModel.m_nTex != 0)
                    if(pModelA.m_texName.equals(pModel.m_texName))
                    {
                        pModelA.m_texName = pModel.m_texName;
                        pModelA.m_bTransparency = pModel.m_bTransparency;
                        alreadyLoaded = true;
                    }
            }
            if(!alreadyLoaded)
            {
                try {
                    String fileName = FilePath.FILE_STATION + stationNameE
                            + "/" +  pModel.m_texName;
                    // Only names containing s_station_name and the exact name s_subway.jpg get a
                    // language variant.
                    if (pModel.m_texName.contains("s_station_name") || pModel.m_texName.equals("s_subway.jpg")) {
                        Locale locale = context.getResources().getConfiguration().locale;
                        String language = locale.getLanguage();
                        // With language code ko the name is unchanged. Otherwise a tag goes before
                        // the last four characters of the whole path, so "s_subway.jpg" becomes
                        // "s_subway_zh.jpg" for zh, "s_subway_Ja.jpg" for ja and "s_subway_En.jpg"
                        // for any other language. This assumes a dot and a three-letter extension.
                        switch (language) {
                            case "ko":
                                break;
                            case "zh":
                                fileName = new StringBuffer(fileName).insert(fileName.length() - 4, "_zh").toString();
                                break;
                            case "ja":
                                fileName = new StringBuffer(fileName).insert(fileName.length() - 4, "_Ja").toString();
                                break;
                            default:
                                fileName = new StringBuffer(fileName).insert(fileName.length() - 4, "_En").toString();
                                break;
                        }
                    }
                    // A missing file throws FileNotFoundException, an IOException, so it is
                    // printed below and the model keeps its texture id.
                    InputStream ins = new FileInputStream(fileName);

                    // The buffer size comes from available() and is filled by one read call.
                    int size = ins.available();
                    // Read the entire file into a local byte buffer.
                    byte[] buffer = new byte[size];
                    ins.read(buffer);
                    ins.close();

                    Bitmap image = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                    // Every texture is stretched to 300 by 340 pixels with filtering, whatever its
                    // source size.
                    image = Bitmap.createScaledBitmap(image, 300, 340,  true);
                    pModel.m_nTex = texM.loadTexture(gl, image);//TexID
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // This runs after the try block, so a name containing "png" anywhere marks the
                // model transparent even when loading failed.
                if(pModel.m_texName.contains("png")){
                    pModel.m_bTransparency=true;
                }
            }
        }

        // Loaded once per call, after all model textures.
        nBackTex = texM.loadIcon(gl,context,R.drawable.bg_black,new int[]{0,0});
    }

    /**
     * 读取控制点文件，得到控制点信息表pathData,pathName,pathX,pathY,pathZ
     * @param br	读取控制点文件的输入流
     */
    public void LoadPathInfo(BufferedReader br){
        // Layout: the first line holds the point count n; each of the next n lines holds,
        // separated by spaces, a name, x, y, z and then n link costs, with "m" for no link.
        try {
            String s;
            s=br.readLine();
            // This line is not trimmed, so surrounding spaces make parseInt throw
            // NumberFormatException, which is not caught here.
            pathNum=Integer.parseInt(s);
            pathName = new int[pathNum];
            pathX = new float[pathNum];
            pathY = new float[pathNum];
            pathZ = new float[pathNum];
            // An n by n matrix, so reading is quadratic in the point count.
            pathData = new float[pathNum][pathNum];

            for(int i=0;i<pathNum;i++)
            {
                s=br.readLine();
                s=s.trim();
                StringTokenizer st=new StringTokenizer(s," ");
                pathName[i]=Integer.parseInt(st.nextToken());
                pathX[i]=Float.parseFloat(st.nextToken());
                pathY[i]=Float.parseFloat(st.nextToken());
                pathZ[i]=Float.parseFloat(st.nextToken());
                //读取控制点路径表
                for(int j=0;j<pathNum;j++)
                {
                    String token = st.nextToken().trim();
                    // "m" is stored as 9999, the same value PathSearch uses as infinity, so an
                    // absent link can never lower a distance there.
                    if(token.equals("m"))
                        pathData[i][j] = 9999;
                    else
                        pathData[i][j]=Float.parseFloat(token);
                }
            }
            // Links between points whose heights differ by more than 1.0 have their cost divided
            // by three, so a search prefers them. For example cost 12 between y = 0 and y = 4
            // becomes 4. Absent links stay at 9999.
            for(int i=0;i<pathNum;i++)
            {
                for(int j=0;j<pathNum;j++)
                {
                    if(pathData[i][j]!=9999)
                    {
                        if(Math.abs(pathY[i]-pathY[j]) > 1.0f)
                            pathData[i][j] = pathData[i][j]/3.0f;
                    }
                }
            }
        } catch (IOException e) {
            // On a read error the arrays keep whatever rows were filled before it.
            Log.e("Error", e.getMessage());
        } finally {
            try { br.close(); } catch (IOException e) { }
        }
    }

    /**
     * 遍历控制点表，查出sP，dP最近控制点，并求最短路径；
     * PathSearch()Not reentrant!!
     * @param sP	源坐标
     * @param dP	目标坐标
     * @param  flag_second	是否选择第二条路径
     * @return	Distance
     */
    public float PathSearch(float[] sP, float[] dP, boolean flag_second){
        int Source_Num = 0;
        int End_Num = 0;

        float sourceDist = 10000000;
        float endDist = 10000000;
        float dist;
        // Finds the control points nearest to sP and to dP by straight-line distance. Because the
        // test is strict, a tie keeps the earlier point.
        for (int i = 0; i < pathNum ; i++){
            float pX = pathX[i];
            float pY = pathY[i];
            float pZ = pathZ[i];
            dist=(float) Math.sqrt((sP[0]-pX) * (sP[0]-pX)+(sP[1]-pY) * (sP[1]-pY) + (sP[2]-pZ) * (sP[2]-pZ));
            if(sourceDist > dist )
            {
                sourceDist = dist;
                Source_Num = pathName[i];
            }
            dist=(float) Math.sqrt((dP[0]-pX) * (dP[0]-pX) + (dP[1]-pY) * (dP[1]-pY) + (dP[2]-pZ) * (dP[2]-pZ));
            if(endDist>dist)
            {
                endDist=dist;
                End_Num = pathName[i];
            }
        }

        // When both ends snap to the same point, the result is 0 and neither listPath nor
        // listPath2 is touched, so the previous route stays in place.
        if (Source_Num == End_Num) return 0.0F;
        int      k = 0;
        // Int 9999 serves as infinity and is compared against float costs.
        int      m = 9999;
        int[]   v = new int[pathNum];
        float[] distance = new float[pathNum];
        int[]   via = new int[pathNum];
        int i=0;
        for (i = 0; i < pathNum ; i=i+1)
        {
            v[i] = 0;//初始时所有路径点都未访问
            distance[i] = m;
        }
        distance[Source_Num-1] = 0;
        // Dijkstra's method: each pass settles the unvisited point with the smallest distance,
        // then relaxes its outgoing links.
        for (i=0;i<pathNum;i++)
        {
            float min=m;
            for (int j=0;j<pathNum;j++)
                if(v[j]==0&& distance[j]<min)
                {
                    k=j;
                    min=distance[j];
                }
            // All remaining points are unreachable, so the search stops early.
            if (min==m) break;
            v[k]=1;//标记路径点k为已访问
            for (int j=0;j<pathNum;j++)
            {
                // Example: with costs 1 to 2 = 4, 2 to 3 = 3 and 1 to 3 absent, point 3 ends at
                // distance 7 with via pointing to point 2.
                if (distance[j]>distance[k]+pathData[k][j])
                {
                    //pathData[k][j]:k 路径点到 j 路径点的距离
                    distance[j]=distance[k]+pathData[k][j];
                    // via holds 0-based predecessors and starts at 0 for every point.
                    via[j]=k;
                }
            }
        }
        //从终点沿前驱回溯路径
        int[] path=new int[pathNum];
        int count=0;
        // The walk runs backward from the end, so path is filled end first and source last.
        int r=End_Num-1;
        while (true)
        {
            // The cap stops the walk after pathNum entries. If the end was never reached, via
            // stays 0 and the walk follows index 0 until the cap.
            if (count==pathNum)
                break;
            path[count] = r;
            count=count+1;
            if(r == Source_Num-1) break;
            r=via[r];//前驱路径点
        }
        /*
        * flag_second 为真时填写 listPath2，否则填写 listPath
        */
        if (flag_second) {
            listPath2.clear();//只填listPath2
            // Going from count-1 down to 0 puts the route in source-to-end order. Each 0-based
            // index becomes a 1-based id, and the id minus one picks the coordinates. For example
            // path [4,1,0] yields ids 1, 2 and 5.
            for (int j=count-1;j>=0;j--)
            {
                PathMove pathB = new PathMove();//当前控制点结构
                pathB.setPathName(path[j] + 1);//ID:1~NUM
                pathB.setX(pathX[pathB.getPathName() - 1]);
                pathB.setY(pathY[pathB.getPathName() - 1]);
                pathB.setZ(pathZ[pathB.getPathName() - 1]);//控制点坐标赋值
                listPath2.add(pathB);//应用到路径表
            }
        }else if(!flag_second){
            listPath.clear();
            for (int j = count - 1; j >= 0; j--) {
                PathMove pathB = new PathMove();//当前控制点结构
                pathB.setPathName(path[j] + 1);//ID:1~NUM
                pathB.setX(pathX[pathB.getPathName() - 1]);
                pathB.setY(pathY[pathB.getPathName() - 1]);
                pathB.setZ(pathZ[pathB.getPathName() - 1]);//控制点坐标赋值
                listPath.add(pathB);//应用到路径表
            }
        }
        // The cost uses the scaled link costs from LoadPathInfo, so it is not a geometric length;
        // it is 9999 when the end cannot be reached.
        return distance[End_Num-1];
    }

    /**
     * 根据路径表生成动画表
     */
    public void MakeAnimation(){
        PathMove pA, pB;
        Animation pAniA, pAniB;
        float x, y, z, x2, y2, z2, stepX, stepY, stepZ, Step = 0.5f;
        CMatrix mat = new CMatrix();
        float len;
        int n=0;

        // listPathT is not cleared here; it relies on being emptied at the end of the previous
        // call.
        listPathIconAnimation.clear();
        listPathViewAnimation.clear();

        // Each route segment is sampled about every 0.5 units. For a length of 2.2, n = (int)(4.4
        // + 0.5) = 4 and each step is 0.55. Points j = 0 to n-1 are added, so a segment's end
        // comes only as the next segment's start, and the route's last control point is never
        // added. A segment shorter than 0.25 gets n = 0 and adds nothing.
        for (int i=0; i<listPath.size()-1; i++)
        {
            pA = listPath.get(i);                //计算两个相邻的控制点之间的距离
            pB = listPath.get(i+1);

            x = pA.getX();y = pA.getY();  z = pA.getZ();
            x2 = pB.getX();y2 = pB.getY();z2 = pB.getZ();

            len =  (float) Math.sqrt((x-x2)*(x-x2) + (y-y2)*(y-y2) + (z-z2)*(z-z2));
            n =  (int)(len/Step + 0.5);                       //插值点的个数
            stepX = (x2-x)/n;                                //x方向的步长
            stepY = (y2-y)/n;                                //y方向的步长
            stepZ = (z2-z)/n;                                //z方向的步长

            for (int j=0; j<n; j++)                          //插值两个相邻的控制点
            {
                pAniB = new Animation();
                pAniB.setX(x + j * stepX);
                pAniB.setY(y + j * stepY);
                pAniB.setZ(z + j * stepZ);

                listPathT.add(pAniB);
            }
        }

        //平滑路径：每个内部点用前后两点的中点替换，首尾点保持不变
        for (int i=0; i<10; i++) {                 //重复十次
            // The end points are moved as the same objects, not copies.
            listPathT2.add(listPathT.get(0));
            //每一次取listPathT的所有点到listPathT2中去
            for(int j = 1; j < listPathT.size()-1; j++) {
                pAniB = new Animation();
                pAniB.setX((listPathT.get(j-1).getX() + listPathT.get(j+1).getX())/2);
                pAniB.setY((listPathT.get(j-1).getY() + listPathT.get(j+1).getY())/2);
                pAniB.setZ((listPathT.get(j-1).getZ() + listPathT.get(j+1).getZ())/2);
                listPathT2.add(pAniB);
            }
            listPathT2.add(listPathT.get(listPathT.size()-1));

            listPathT.clear();
            //每一次取listPathT2的所有点到listPathT中去
            listPathT.add(listPathT2.get(0));
            for(int j = 1; j < listPathT2.size()-1; j++) {
                pAniB = new Animation();
                pAniB.setX((listPathT2.get(j-1).getX() + listPathT2.get(j+1).getX())/2);
                pAniB.setY((listPathT2.get(j-1).getY() + listPathT2.get(j+1).getY())/2);
                pAniB.setZ((listPathT2.get(j-1).getZ() + listPathT2.get(j+1).getZ())/2);
                listPathT.add(pAniB);           //赋值到listPathT
            }
            listPathT.add(listPathT2.get(listPathT2.size()-1));
            listPathT2.clear();
        }

        //复制为视点动画表
        for(int j = 0; j < listPathT.size() ; j++) {
            pAniA = new Animation();
            pAniA.setX(listPathT.get(j).getX());
            pAniA.setY(listPathT.get(j).getY());
            pAniA.setZ(listPathT.get(j).getZ());
            listPathViewAnimation.add(pAniA);//加到生成的视点路径表中去
        }
        listPathT.clear();

        //每隔5个视点取一个作为图标动画点，高度抬高0.5
        for(int j = 0; j < listPathViewAnimation.size() ; j+=5) {
            pAniB = new Animation();
            pAniB.setX(listPathViewAnimation.get(j).getX());
            pAniB.setY(listPathViewAnimation.get(j).getY()+0.5f);
            pAniB.setZ(listPathViewAnimation.get(j).getZ());
            listPathIconAnimation.add(pAniB);
        }

        //根据面向动画表转换矩阵表,Matrix for Icon
        for (int i=0 ; i<listPathIconAnimation.size()-1 ; i++) {
            pAniA = listPathIconAnimation.get(i);
            pAniB = listPathIconAnimation.get(i+1);
            float[] iPAniA = new float[3];
            float[] iPAniB = new float[3];

            iPAniA[0] = pAniA.getX();
            iPAniA[1] = pAniA.getY();
            iPAniA[2] = pAniA.getZ();
            iPAniB[0] = pAniB.getX();
            iPAniB[1] = pAniB.getY();
            iPAniB[2] = pAniB.getZ();
            mat.makeAnimation(iPAniA, iPAniB, mat);
            mat.copyMatrix(mat.mMatrix, pAniA.getMatrix());
        }

        //视点平滑：三点平均，重复20次
        for (int k = 0; k < 20; k++){
            for (int j = 1; j < listPathViewAnimation.size() - 1; j++) {
                pAniA = listPathViewAnimation.get(j-1);
                Animation pAniM = listPathViewAnimation.get(j);
                pAniB = listPathViewAnimation.get(j+1);
                pAniM.setX((pAniA.getX()+pAniM.getX()+pAniB.getX())/3);
                pAniM.setY((pAniA.getY()+pAniM.getY()+pAniB.getY())/3);
                pAniM.setZ((pAniA.getZ()+pAniM.getZ()+pAniB.getZ())/3);
            }
        }
        // Orientation is computed after smoothing, so each view point faces its smoothed
        // successor; the last view point gets no matrix here.
        for (int i=0;i<listPathViewAnimation.size()-1;i++) {
            pAniA = listPathViewAnimation.get(i);
            pAniB = listPathViewAnimation.get(i+1);
            //计算朝向基准矢量
            mat.makeAnimation(pAniA.getPosition(), pAniB.getPosition(), mat);
            //把计算的结果复制到路径点动画中去
            mat.copyMatrix(mat.mMatrix, pAniA.getMatrix());
        }
    }

    /**
     * 根据第二条路径表生成动画表
     */
    public void MakeAnimation2(){
        // Follows the same steps as MakeAnimation but reads listPath2 and writes only the
        // second-route lists, so both routes' animations can be held together. The same rules
        // apply on empty or short routes.
        PathMove pA, pB;
        Animation pAniA, pAniB;
        float x, y, z, x2, y2, z2, stepX, stepY, stepZ, Step = 0.5f;
        CMatrix mat = new CMatrix();
        float len;
        int n=0;

        listPathIconAnimation2.clear();
        listPathViewAnimation2.clear();

        for (int i=0; i<listPath2.size()-1; i++)
        {
            pA = listPath2.get(i);
            pB = listPath2.get(i+1);

            x = pA.getX();y = pA.getY();  z = pA.getZ();
            x2 = pB.getX();y2 = pB.getY();z2 = pB.getZ();

            len =  (float) Math.sqrt((x-x2)*(x-x2) + (y-y2)*(y-y2) + (z-z2)*(z-z2));
            n =  (int)(len/Step + 0.5);
            stepX = (x2-x)/n;
            stepY = (y2-y)/n;
            stepZ = (z2-z)/n;

            for (int j=0; j<n; j++)
            {
                pAniB = new Animation();
                pAniB.setX(x + j * stepX);
                pAniB.setY(y + j * stepY);
                pAniB.setZ(z + j * stepZ);

                listPathD.add(pAniB);
            }
        }

        // Ten rounds of two midpoint sweeps with fixed ends, the same as in MakeAnimation.
        for (int i=0; i<10; i++){
            listPathD2.add(listPathD.get(0));
            for(int j = 1; j < listPathD.size()-1; j++) {
                pAniB = new Animation();
                pAniB.setX((listPathD.get(j-1).getX() + listPathD.get(j+1).getX())/2);
                pAniB.setY((listPathD.get(j-1).getY() + listPathD.get(j+1).getY())/2);
                pAniB.setZ((listPathD.get(j-1).getZ() + listPathD.get(j+1).getZ())/2);
                listPathD2.add(pAniB);
            }
            listPathD2.add(listPathD.get(listPathD.size()-1));

            listPathD.clear();
            listPathD.add(listPathD2.get(0));
            for(int j = 1; j < listPathD2.size()-1; j++) {
                pAniB = new Animation();
                pAniB.setX((listPathD2.get(j-1).getX() + listPathD2.get(j+1).getX())/2);
                pAniB.setY((listPathD2.get(j-1).getY() + listPathD2.get(j+1).getY())/2);
                pAniB.setZ((listPathD2.get(j-1).getZ() + listPathD2.get(j+1).getZ())/2);
                listPathD.add(pAniB);
            }
            listPathD.add(listPathD2.get(listPathD2.size()-1));
            listPathD2.clear();
        }

        for(int j = 0; j < listPathD.size() ; j++) {
            pAniA = new Animation();
            pAniA.setX(listPathD.get(j).getX());
            pAniA.setY(listPathD.get(j).getY());
            pAniA.setZ(listPathD.get(j).getZ());
            listPathViewAnimation2.add(pAniA);
        }
        listPathD.clear();

        // Every fifth smoothed view point, raised by 0.5, becomes an icon point.
        for(int j = 0; j < listPathViewAnimation2.size() ; j+=5) {
            pAniB = new Animation();
            pAniB.setX(listPathViewAnimation2.get(j).getX());
            pAniB.setY(listPathViewAnimation2.get(j).getY()+0.5f);
            pAniB.setZ(listPathViewAnimation2.get(j).getZ());
            listPathIconAnimation2.add(pAniB);
        }

        //根据面向动画表转换矩阵表,Matrix for Icon
        for (int i=0 ; i<listPathIconAnimation2.size()-1 ; i++) {
            pAniA = listPathIconAnimation2.get(i);
            pAniB = listPathIconAnimation2.get(i+1);
            float[] iPAniA = new float[3];
            float[] iPAniB = new float[3];

            iPAniA[0] = pAniA.getX();iPAniA[1] = pAniA.getY();iPAniA[2] = pAniA.getZ();
            iPAniB[0] = pAniB.getX();iPAniB[1] = pAniB.getY();  iPAniB[2] = pAniB.getZ();
            mat.makeAnimation(iPAniA, iPAniB, mat);
            mat.copyMatrix(mat.mMatrix, pAniA.getMatrix());
        }

        //视点平滑：三点平均，重复20次
        for (int k = 0; k < 20; k++){
            for (int j = 1; j < listPathViewAnimation2.size() - 1; j++) {
                pAniA = listPathViewAnimation2.get(j-1);
                Animation pAniM = listPathViewAnimation2.get(j);
                pAniB = listPathViewAnimation2.get(j+1);
                pAniM.setX((pAniA.getX()+pAniM.getX()+pAniB.getX())/3);
                pAniM.setY((pAniA.getY()+pAniM.getY()+pAniB.getY())/3);
                pAniM.setZ((pAniA.getZ()+pAniM.getZ()+pAniB.getZ())/3);
            }
        }

        for (int i=0 ; i<listPathViewAnimation2.size()-1 ; i++) {
            pAniA = listPathViewAnimation2.get(i);
            pAniB = listPathViewAnimation2.get(i+1);
            //计算朝向基准矢量
            mat.makeAnimation(pAniA.getPosition(), pAniB.getPosition(), mat);
            //把计算的结果复制到路径点动画中去
            mat.copyMatrix(mat.mMatrix, pAniA.getMatrix());
        }
    }

    /**
     * 求射线与Y=minY平面的交点，并变换到世界坐标
     * @param	mat    视图变换矩阵
     * @param	startP 射线方向
     * @param	dst    世界坐标的交点
     */
    public void GetHitPoint( CMatrix mat, float[] startP, float[] dst){
        // Intersects a ray from the view-space origin along startP with the floor plane y = minY.
        // The result is written to dst in scene coordinates.
        float d , n[] = { 0, 0, 0 },t[] = { 0, 0, 0 },y[] = { 0, 0, 0 },x[] = { 0, 0, 0 };
        float[] z    = { 0, 0, 0 };
        float[] in   = { 0, 0, 0 };
        dst[0]=0; dst[1]=0; dst[2]=0;

        // Three corners at plus or minus 10000 on y = minY are moved into view space by mat, so
        // the plane can be solved there.
        in[0] = -10000; in[1] = minY; in[2] = -10000;
        float[] out = mat.GetPointByMatrix(in);
        x[0] = out[0];          y[0] = out[1];          z[0] = out[2];

        in[0] = 10000; in[1] = minY; in[2] = -10000;
        out         = mat.GetPointByMatrix(in);
        x[1] = out[0];          y[1] = out[1];          z[1] = out[2];

        in[0] = 10000; in[1] = minY; in[2] = 10000;
        out         = mat.GetPointByMatrix(in);
        x[2] = out[0];          y[2] = out[1];          z[2] = out[2];

        mat.CalcNormal(x, y, z, n);
        // With normal n and this d, the plane is n·p + d = 0.
        d = -(n[0] * x[0] + n[1] * y[0] + n[2] * z[0]);
        float T1 = -d;

        // T2 is n·startP; it is 0 when the ray runs parallel to the plane, which gives an infinite
        // k.
        float T2  = n[0] * startP[0] ;
        T2 += n[1] * startP[1];
        T2 += n[2] * startP[2] ;

        // k solves n·(k·startP) + d = 0. Any scale or sign of n cancels in T1/T2. Example: plane y
        // = -2 gives n = (0,1,0) and d = 2; startP = (0,-1,-1) gives T1 = -2, T2 = -1, k = 2 and t
        // = (0,-2,-2).
        float k = T1/T2;

        t[0] = 0; t[1] = 0; t[2] = 0;

        t[0] = startP[0] * k;       //交点坐标t
        t[1] = startP[1] * k;       //交点坐标t
        t[2] = startP[2] * k;       //交点坐标t

        // The point t is in view space, so the inverse of mat is applied to bring it back to the
        // scene.
        float[][] m    = new float[4][4];
        mat.InverseMatrix(m);                   //计算视图的逆矩阵
        //坐标变换到模型场景
        mat.GetPointByMatrix(m, t, dst);
    }

    /**
     * 判断点(X,Y)是否在多边形内部。
     * @param	No  多边形的顶点数
     * @param	Xx,Yy: 多边形顶点坐标
     * @param	X,Y: 待检测的点
     */
    public boolean InternalCheck(int No, float[] Xx, float[] Yy, float X, float Y){
        // Counts how many polygon edges a horizontal line and a vertical line through (X,Y) cross
        // on each side of the point. The point is inside only when all four counts are odd.
        int[] Ix = new int[]{0,0};
        int[] Iy = new int[]{0,0};

        float[] Cs={0},Sn={0},Tn={0},Th={0};
        //初始化
        Ix[0] = 0; Ix[1] = 0;
        Iy[0] = 0; Iy[1] = 0;
        //首尾点是否重合
        if ((Math.abs(Xx[0] - Xx[No-1]) < 0.1) && (Math.abs(Yy[0] - Yy[No - 1]) < 0.1)) No--;
        float S1,S2,S11,S21;
        float T1,T2,T11,T21,T3;//坐标变换变量
        float X1,X2,Y1,Y2;
        int i,j,  N1,N2, M1, M2;
        // i is 1-based; edge i joins vertex i to i+1, and the last edge wraps back to vertex 1.
        for (i = 1; i <= No; i++){
            j = i + 1;
            if (i == No) j = 1;

            X1 = Xx[i - 1]; Y1 = Yy[i - 1];
            X2 = Xx[j - 1]; Y2 = Yy[j - 1];
            //按Y排序端点，水平线被排除
            if (Y1 > Y2) { T1 = Y2; T2 = Y1; S1 = X2; S2 = X1;}
            else {T1 = Y1; T2 = Y2; S1 = X1; S2 = X2;}

            // The half-open range counts a vertex shared by two edges once and skips horizontal
            // edges.
            if(T1<=Y && Y<T2){
                Angle(S1, T1, S2, T2,   Cs, Sn,Tn,  Th);
                // T3 is the signed distance of the point from the edge line. For an edge running
                // upward, a positive value means the edge lies to the right of the point. Example:
                // unit square, point (0.5,0.5): the edge at x = 1 gives 0.5, counted in Ix[1], and
                // the edge at x = 0 gives -0.5, counted in Ix[0].
                T3 = -(X - S1) * Sn[0] + (Y - T1) * Cs[0];//旋转到边方向后的坐标
                if (T3 > 0) Ix[1] = Ix[1] + 1;//点在边的正侧
                else Ix[0] = Ix[0] + 1;//点在边的负侧
            }
            if (X1 > X2) { T11 = Y2; T21 = Y1; S11 = X2; S21 = X1; }
            else { T11 = Y1; T21 = Y2; S11 = X1; S21 = X2; }

            // This is the same test along X. A vertical edge fails S11 <= X < S21 and is skipped;
            // a positive T3 counts an edge below the point.
            if (S11 <= X && X < S21) {
                //计算边的方向
                Angle(S11, T11, S21, T21, Cs, Sn, Tn,Th);
                T3 = -(X - S11) * Sn[0] + (Y - T11) * Cs[0];
                if (T3 > 0) Iy[1] = Iy[1] + 1;//点在边的正侧
                else Iy[0] = Iy[0] + 1;
            }
        }

        // In the unit-square example each count is 1, so all four parities are 1 and the point is
        // inside.
        N1 = Ix[0] % 2;
        N2 = Ix[1] % 2;
        M1 = Iy[0] % 2;
        M2 = Iy[1] % 2;

        //（N1，N2，M1，M2）=（1,1,1,1）内部，只要一个0，则为外部
        if(N1==1 && N2==1 && M1==1 && M2==1) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Xp1， Yp1:点1的坐标
     * Xp2， Yp2:点2的坐标
     * Th  :点1到点2的航向
     * Cs  :角度cos函数值
     * Sn  :角度sin函数值
     * Tn  :角度正切函数值（暂时没用）
     * 求Xp1， Yp1到目标点Xp2， Yp2的航向
     */
    private void Angle(float Xp1, float Yp1, float Xp2, float Yp2,   float[] Cs, float[] Sn, float[] Tn,float[] Th){
        // Gg = 1e-8 is the tolerance for equal coordinates. Results return through the first slot
        // of each array, and Th ends in [0, 2π).
        float Gg = (float) 0.00000001;
        float Th1, DXp1 = Math.abs(Xp2 - Xp1), dX = Xp2 - Xp1;
        float DYp1 = Math.abs(Yp2 - Yp1), dY = Yp2 - Yp1;

        //y方向上重合abs(Xp1-Xp2)<Gg：是垂直线段
        if (Math.abs(Xp1 - Xp2) < Gg){
            if (Yp1 > Yp2) {
                Th[0] = 1.5f * M_PI; Cs[0] = (float) Math.cos(Th[0]);
                Sn[0] = (float) Math.sin(Th[0]);Tn[0] = 1 / Gg;
            }
            else {
                Th[0] = 0.5f * M_PI; Cs[0] = (float) Math.cos(Th[0]);
                Sn[0] = (float) Math.sin(Th[0]);Tn[0] = -1 / Gg;
            }
            if (Math.abs(Xp1 - Xp2) < Gg && Math.abs(Yp1 - Yp2) < Gg)
            {
                Th[0] = (float) 0.0; Cs[0] = (float) 1.0;
                Sn[0] = (float) 0.0; Tn[0] = (float) 0.0;
            }

            return;
        }

        // atan of |dY|/|dX| gives an angle from 0 to π/2, which the quadrant tests below map onto
        // the full circle. For example dX = -1, dY = 1 gives π/4, then π - π/4 = 3π/4.
        if (DXp1 > Gg) Th1 = (float) Math.atan(DYp1 / DXp1);
        else Th1 = 0.5f * M_PI;

        if (dX >= 0 && dY>=0)Th[0] = Th1;
        if (dX >= 0 && dY < 0) Th[0] = 2 * M_PI - Th1;
        if (dX < 0 && dY >= 0) Th[0] = M_PI - Th1;
        if (dX < 0 && dY < 0) Th[0] = M_PI + Th1;

        // Exact horizontal directions are pinned to 0 or π so that a tiny dY cannot shift them.
        if (dX > 0 && Math.abs(dY) < Gg)Th[0] = 0.0f;
        if (dX < 0 && Math.abs(dY) < Gg) Th[0] = M_PI;
        if (DXp1 < Gg && dY > 0) Th[0] = M_PI / 2.0f - Gg;
        if (DXp1 < Gg && dY < 0) Th[0] = M_PI * 3.0f / 2.0f - Gg;
        if (Th[0] > 0){}

        Cs[0] = (float) Math.cos(Th[0]);
        Sn[0] = (float) Math.sin(Th[0]);
        Tn[0] = (float) Math.tan(Th[0]);
        // Keeps Th below 2π.
        if (Th[0] >= 2.0f * M_PI)
            Th[0] = Th[0] - 2.0f * M_PI;

        if (Math.abs(Xp1 - Xp2) < Gg && Math.abs(Yp1 - Yp2) < Gg) {
            Th[0] = (float) 0.0;Cs[0] = (float) 1.0;
            Sn[0] = (float) 0.0;Tn[0] = (float) 0.0;
        }
    }

    /**
     * Returns the live list that MakeAnimation rebuilds in place; the other list getters below
     * behave the same way.
     */
    public ArrayList<Animation> getPathViewAnimation() {
        return listPathViewAnimation;
    }

    public ArrayList<Animation> getPathIconAnimation() {
        return listPathIconAnimation;
    }

    public ArrayList<Animation> getPathViewAnimation2(){
        return listPathViewAnimation2;
    }

    public ArrayList<Animation> getPathIconAnimation2(){
        return listPathIconAnimation2;
    }

    public int getBackTexture() {
        return nBackTex;
    }

    /**
     * The live model list, with texture ids filled in once LoadTexture has run.
     */
    public ArrayList<Node> getSceneList() {
        return listScene;
    }

    public String getInitView() {
        return initView;
    }

    /**
     * Overrides the value read from the model file until the next LoadModelFile call.
     */
    public void setInitView(String initView) {
        this.initView = initView;
    }

    public String getMainInitView() {
        return mainInitView;
    }

    public void setMainInitView(String mainInitView) {
        this.mainInitView = mainInitView;
    }

    /**
     * The same TexManage that issued every texture id stored on the models.
     */
    public TexManage getTexManage() {
        return texM;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMaxZ() {
        return maxZ;
    }

    public float getMinX() {
        return minX;
    }

    /**
     * Besides bounding the scene, this is the floor height that GetHitPoint intersects.
     */
    public float getMinY() {
        return minY;
    }

    public float getMinZ() {
        return minZ;
    }

    public float getMidX() {
        return midX;
    }

    public float getMidY() {
        return midY;
    }

    public float getMidZ() {
        return midZ;
    }
}
