package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.io.PathTracker;

/**
 * <b>AutoGradient</b> provides an easy way to create a gradient from an angle and two colors.
 */
public class AutoGradient extends Gradient
{
  
  private float angle;

  /**
   * This constructor creates an AutoGradient object.
   * @param angle the angle of the gradient.
   * @param color1 the color of the starting point of the gradient.
   * @param color2 the color of the ending point of the gradient.
   */
  public AutoGradient(float angle, RgbColor color1, RgbColor color2)
  {
    super(0.0f, 0.0f, 0.0f, 0.0f, color1, color2);
    this.angle = angle;
  }

  /**
   * This constructor creates an AutoGradient object.
   * @param angle the angle of the gradient.
   * @param color1 the color of the starting point of the gradient.
   * @param color2 the color of the ending point of the gradient.
   */
  public AutoGradient(float angle, CmykColor color1, CmykColor color2)
  {
    super(0.0f, 0.0f, 0.0f, 0.0f, color1, color2);
    this.angle = angle;
  }

  /**
   * This constructor creates an AutoGradient object.
   * @param angle the angle of the gradient.
   * @param color1 the color of the starting point of the gradient.
   * @param color2 the color of the ending point of the gradient.
   */
  public AutoGradient(float angle, Grayscale color1, Grayscale color2)
  {
    super(0.0f, 0.0f, 0.0f, 0.0f, color1, color2);
    this.angle = angle;
  }

  /**
   * Returns the average of the two gradient colors as an RGB color.
   * @return RgbColor
   */
  public RgbColor toRgbColor()
  {
    RgbColor c1 = this.getColor1().toRgbColor();
    RgbColor c2 = this.getColor2().toRgbColor();

    float r = c1.getR() + c2.getR();
    float g = c1.getG() + c2.getG();
    float b = c1.getB() + c2.getB();

    return new RgbColor(r / 2, g / 2, b / 2);
  }

  /**
   * Method used by the internals of the API.
   * @param writer PageWriter
   */
  public void drawFill(PageWriter writer)
  {
    if(writer.getPathTracker()==null){
      writer.setPathTracker(new PathTracker(this, null));
    } else {
      writer.getPathTracker().setFillGradient(this);
    }
    super.drawFill(writer);
  }

  /**
   * Method used by the internals of the API.
   * @param writer PageWriter
   */
  public void drawStroke(PageWriter writer)
  {
    if(writer.getPathTracker()==null){
      writer.setPathTracker(new PathTracker(null, this));
    } else {
      writer.getPathTracker().setStrokeGradient(this);
    }
    super.drawStroke(writer);
  }

  /**
   * Returns the angle of the gradient.
   * @return float
   */
  public float getAngle()
  {
    return this.angle;
  }

  /**
   * Sets the angle of the gradient.
   * @param angle float
   */
  public void setAngle(float angle)
  {
    this.angle = angle;
  }

}
