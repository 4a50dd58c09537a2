/*
 * Draws shapes on an AMap map and keeps every Polygon and Circle it adds, so a later request that
 * overlaps an existing shape is skipped. addHoledCircle draws a ring as two circles: an outer one
 * at maxRadius with a hole cut at minRadius, and an inner one at minRadius whose colours and
 * z-index depend on selection. addHoledPolygon takes nine points and derives eight more with
 * GeoUtils, using point A as the reference. It then draws a quadrilateral with a traced outline
 * cut out of it as a hole, and draws that outline again as a filled polygon. addPolygon draws a
 * plain vertex list. The colour fields used here come from OverlayLayer.
 */
package map.shapes;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BaseHoleOptions;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleHoleOptions;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonHoleOptions;
import com.amap.api.maps.model.PolygonOptions;

import overlay.OverlayLayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 管理地图轨迹图层
 * 圆形是带孔的圆
 *
 */
public class AMapShapeLayer extends OverlayLayer {
	private AMap map;//父控件
	
	/**
	 * Holds every polygon this class has added, in order. isAreaFree scans all of them, and
	 * nothing in this class removes entries.
	 */
	private List<Polygon> polygons=new ArrayList<Polygon>();//图层绘制了的多边形
	/**
	 * Holds both circles of each ring, the outer and the inner one, so isCircleAbsent can match
	 * either radius.
	 */
	private List<Circle> circles=new ArrayList<Circle>();//图层里的已经绘制了的圆
	
	public AMapShapeLayer(AMap map){
		this.map=map;
	}
	
	/**
	 * 判断该圆是否还没有绘制
	 * @return 已经绘制了，返回false
	 */
	private boolean isCircleAbsent(LatLng center,int radius){
		boolean flag=true;
		for(Circle circle: circles){
			LatLng centerExists=circle.getCenter();
			// Centres are compared with exact double equality, so a centre that differs by any
			// rounding counts as a new one.
			if(centerExists.latitude==center.latitude && center.longitude==centerExists.longitude){
				if(circle.getRadius()==radius){
					flag=false;
				}
			}
		}
		return flag;
	}
	
	/**
	 * 判断area区域是否还没绘制面过
	 */
	private boolean isAreaFree(LatLng[] area){
		for(Polygon poly: polygons){
			// One vertex shared with any drawn polygon, by LatLng equality, is enough to mark the
			// area as taken, not only an identical shape. An empty area is always free.
			boolean disjoint=Collections.disjoint(poly.getPoints(), Arrays.asList(area));
			if(!disjoint){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 添加一个带孔的多边形,接受一个长度为9的数组，依次为同心圆的ABCDEFGHI点
	 */
	public void addHoledPolygon(LatLng[] area) {
		if(!isAreaFree(area)){
			return;
		}

		PolygonOptions options=new PolygonOptions();
		List<LatLng> out=new ArrayList<LatLng>();
		// Indices 0 to 8 are read, so area needs at least nine entries. A is passed as the
		// reference point to every projectPoint and arcPoints call below.
		LatLng A=area[0];
		LatLng B= area[1];
		LatLng C=area[2];
		LatLng D=area[3];
		LatLng E=area[4];
		LatLng F=area[5];
		LatLng G=area[6];
		LatLng H=area[7];
		LatLng I=area[8];
		
		double[] jPosition=GeoUtils.projectPoint(E.latitude, E.longitude, A.latitude, A.longitude);//算出j的坐标
		LatLng pointJ=new LatLng(jPosition[0],jPosition[1]);
		double[] kPosition=GeoUtils.projectPoint(D.latitude, D.longitude, A.latitude, A.longitude);//算出k的坐标
		LatLng pointK=new LatLng(kPosition[0],kPosition[1]);
		double[] lPosition=GeoUtils.projectPoint(C.latitude, C.longitude, A.latitude, A.longitude);//算出l的坐标
		LatLng pointL= new LatLng(lPosition[0],lPosition[1]);
		double[] mPosition=GeoUtils.projectPoint(H.latitude, H.longitude, A.latitude, A.longitude);//算出m的坐标
		LatLng pointM= new LatLng(mPosition[0],mPosition[1]);
		double[] nPosition=GeoUtils.projectPoint(G.latitude, G.longitude, A.latitude, A.longitude);//算出n的坐标
		LatLng pointN= new LatLng(nPosition[0],nPosition[1]);
		double[] oPosition=GeoUtils.projectPoint(F.latitude, F.longitude, A.latitude, A.longitude);//算出o的坐标
		LatLng pointO= new LatLng(oPosition[0],oPosition[1]);
		double[] pPosition=GeoUtils.projectPoint(B.latitude, B.longitude, A.latitude, A.longitude);//算出p的坐标
		LatLng pointP= new LatLng(pPosition[0],pPosition[1]);
		double[] qPosition=GeoUtils.projectPoint(I.latitude, I.longitude, A.latitude, A.longitude);//算出q的坐标
		LatLng pointQ= new LatLng(qPosition[0],qPosition[1]);
		
		// The outline order is fixed: E, F, arc G to H, arc L to K, J, O, arc N to M, then arc C
		// to D. Polygon vertices connect in list order, so reordering these segments changes the
		// enclosed shape.
		out.add(E);out.add(F);
		double[][] Ljkn=GeoUtils.arcPoints(G.latitude, G.longitude, H.latitude, H.longitude, A.latitude, A.longitude);
		for(int i=0;i<Ljkn.length;i++){
			LatLng tmp=new LatLng(Ljkn[i][0],Ljkn[i][1]);
			out.add(tmp);
		}
		double[][] Meno=GeoUtils.arcPoints(pointL.latitude, pointL.longitude, pointK.latitude, pointK.longitude, A.latitude, A.longitude);
		for(int j=0;j<Meno.length;j++){
			LatLng tmp=new LatLng(Meno[j][0],Meno[j][1]);
			out.add(tmp);
		}
		out.add(pointJ);out.add(pointO);
		double[][] Npk=GeoUtils.arcPoints(pointN.latitude, pointN.longitude, pointM.latitude, pointM.longitude, A.latitude, A.longitude);
		for(int t=0;t<Npk.length;t++){
			LatLng tmp=new LatLng(Npk[t][0],Npk[t][1]);
			out.add(tmp);
		}
		double[][] Cd=GeoUtils.arcPoints(C.latitude, C.longitude, D.latitude, D.longitude, A.latitude, A.longitude);
		for(int s=0;s<Cd.length;s++){
			LatLng tmp=new LatLng(Cd[s][0],Cd[s][1]);
			out.add(tmp);
		}
		options.strokeWidth(0).
				strokeColor(strokeColor).
				fillColor(fillColor);
		options.addAll(out);

		// 添加外围多边形
		List<LatLng> pointList = new ArrayList<LatLng>();
		// The outer boundary is the quadrilateral B, I, P, Q, filled with emptyFillColor. Its red
		// stroke has width 0.
		pointList.add(B);pointList.add(I);pointList.add(pointP);pointList.add(pointQ);
		PolygonOptions emptyPoly = new PolygonOptions().addAll(pointList)
				.fillColor(emptyFillColor).strokeColor(Color.RED).strokeWidth(0);
		Polygon pointPoly=this.map.addPolygon(emptyPoly);
		polygons.add(pointPoly);
		// 添加多边形的洞
		PolygonHoleOptions holeOptions=new PolygonHoleOptions();
		holeOptions.addAll(out);
		// Existing holes are cleared first, then replaced by a single hole traced from the outline
		// list.
		pointPoly.setHoleOptions(null);
		List<BaseHoleOptions> holeOptionslist=new ArrayList<BaseHoleOptions>();
		holeOptionslist.add(holeOptions);
		pointPoly.setHoleOptions(holeOptionslist);
		
		// The outline is also added as its own polygon filled with fillColor. Both polygons go
		// into polygons, so any later area sharing a vertex with either one is rejected.
		Polygon emptyCircleHole=this.map.addPolygon(options);
		polygons.add(emptyCircleHole);
	}

	public void addHoledCircle(LatLng origin,int minRadius,int maxRadius,boolean isSelected) {
		// Example: after addHoledCircle(p, 50, 100) the list holds circles of radius 100 and 50 at
		// p. A later call with origin p and minRadius 50 or 100 returns here, whatever isSelected
		// is.
		if(!isCircleAbsent(origin,minRadius)){
			return ;//圆已经存在，则跳过绘制
		}
		// 添加外围圆图层
		CircleOptions options=new CircleOptions().
				center(origin).
				radius(maxRadius).
				strokeColor(strokeColor).
				fillColor(emptyFillColor).strokeWidth(0);
		Circle hollow=this.map.addCircle(options);
		circles.add(hollow);
		// 添加圆的洞
		CircleHoleOptions holeOptions=new CircleHoleOptions();
		holeOptions.center(origin).radius(minRadius);
		hollow.setHoleOptions(null);
		List<BaseHoleOptions> holeOptionslist=new ArrayList<BaseHoleOptions>();
		holeOptionslist.add(holeOptions);
		hollow.setHoleOptions(holeOptionslist);
		// 添加圆的填充
		CircleOptions emptyCircle=new CircleOptions().
				center(origin).
				radius(minRadius).
				strokeColor(emptyFillColor).strokeWidth(1);// 设置圆的边框宽度为1f;
		// A selected inner circle gets the selection colours and z-index 100, which lifts it above
		// unselected ones at 0.
		if(isSelected){// 如果被选中
			emptyCircle.fillColor(selectedFillColor);
			emptyCircle.strokeColor(selectedStrokeColor);
			emptyCircle.zIndex(100);//最上
		}
		else {
			emptyCircle.fillColor(fillColor);
			emptyCircle.strokeColor(strokeColor);
			emptyCircle.zIndex(0);//最下
		}
		Circle emptyCircleHole=this.map.addCircle(emptyCircle);
		circles.add(emptyCircleHole);
	}

	public void addPolygon(LatLng[] area, boolean show) {
		if(!isAreaFree(area)){
			return;//轨迹多边形已经绘制过，则不再绘制
		}
		PolygonOptions options=new PolygonOptions();
		options.strokeWidth(0).
		strokeColor(strokeColor);
		// show only chooses between fillColor and emptyFillColor. Stroke width stays 0 either way.
		if(show){//如果被显示，则填充
			options.fillColor(fillColor);
		}else{//否则使用空白填充色
			options.fillColor(emptyFillColor);
		}
		// Vertices join in array order, so the caller's ordering defines the outline.
		for(int i=0;i<area.length;i++){//多边形的顶点
			options.add(area[i]);
		}
		Polygon poly=this.map.addPolygon(options);
		this.polygons.add(poly);
	}

}
