package map.shapes;

import com.amap.api.maps.model.LatLng;

import app.midaro.flymode.TrackShape;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the values of one track shape in AMap coordinates. It only stores values; it neither
 * checks nor derives them.
 */
public class AMapShapeData{
	/**
	 * Reads as 0 until setRadius is called.
	 */
	private int radius;
	private TrackShape style;
	
	/**
	 * These fields are package-private, so classes in map.shapes can read and write them directly
	 * without the setters. Every point is null until it is set.
	 */
	LatLng startPoint;//轨迹开始点
	LatLng endPoint;//轨迹终点
	LatLng pointF;//轨迹的F点
	LatLng pointG;//轨迹的G点
	LatLng pointD;
	LatLng pointE;
	LatLng origin;
	LatLng pointH;
	LatLng pointI;
	LatLng pointJ;
	
	/**
	 * getPoints returns this same list, so changes a caller makes to it change this object.
	 */
	List<LatLng> points=new ArrayList<LatLng>();
	private boolean filled;//图形是否填充
	private int color;
	
	private int mode;
	/**
	 * Package-private and has a setter only; other classes in map.shapes read it directly.
	 */
	int index;
	
	public void setRadius(int radius) {
		this.radius = radius;
	}
	public void setStyle(TrackShape style) {
		this.style = style;
	}
	/**
	 * @return the startPoint
	 */
	public LatLng getStartPoint() {
		return startPoint;
	}
	/**
	 * @return the endPoint
	 */
	public LatLng getEndPoint() {
		return endPoint;
	}
	/**
	 * @return the pointF
	 */
	public LatLng getPointF() {
		return pointF;
	}
	/**
	 * @return the pointG
	 */
	public LatLng getPointG() {
		return pointG;
	}
	/**
	 * @return the pointD
	 */
	public LatLng getPointD() {
		return pointD;
	}
	/**
	 * @return the pointE
	 */
	public LatLng getPointE() {
		return pointE;
	}
	/**
	 * @return the origin
	 */
	public LatLng getOrigin() {
		return origin;
	}
	/**
	 * @return the pointH
	 */
	public LatLng getPointH() {
		return pointH;
	}
	/**
	 * @return the pointI
	 */
	public LatLng getPointI() {
		return pointI;
	}
	/**
	 * @return the points
	 */
	public List<LatLng> getPoints() {
		return points;
	}
	/**
	 * @return the color
	 */
	public int getColor() {
		return color;
	}
	/**
	 * @return the radius
	 */
	public int getRadius() {
		return radius;
	}
	/**
	 * @return the style
	 */
	public TrackShape getStyle() {
		return style;
	}
	/**
	 * @return the filled
	 */
	public boolean isFilled() {
		return filled;
	}
	/**
	 * @param startPoint the startPoint to set
	 */
	public void setStartPoint(LatLng startPoint) {
		this.startPoint = startPoint;
	}
	/**
	 * @param endPoint the endPoint to set
	 */
	public void setEndPoint(LatLng endPoint) {
		this.endPoint = endPoint;
	}
	/**
	 * @param pointF the pointF to set
	 */
	public void setPointF(LatLng pointF) {
		this.pointF = pointF;
	}
	/**
	 * @param pointG the pointG to set
	 */
	public void setPointG(LatLng pointG) {
		this.pointG = pointG;
	}
	/**
	 * @param pointD the pointD to set
	 */
	public void setPointD(LatLng pointD) {
		this.pointD = pointD;
	}
	/**
	 * @param pointE the pointE to set
	 */
	public void setPointE(LatLng pointE) {
		this.pointE = pointE;
	}
	/**
	 * @param origin the origin to set
	 */
	public void setOrigin(LatLng origin) {
		this.origin = origin;
	}
	/**
	 * @param pointH the pointH to set
	 */
	public void setPointH(LatLng pointH) {
		this.pointH = pointH;
	}
	/**
	 * @param pointI the pointI to set
	 */
	public void setPointI(LatLng pointI) {
		this.pointI = pointI;
	}
	public void setPointJ(LatLng pointJ) {
		this.pointJ = pointJ;
	}
	/**
	 * @param color the color to set
	 */
	public void setColor(int color) {
		this.color = color;
	}
	/**
	 * @param mode the mode to set
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
}
