/*
 * Holds a header and two lists read back from a stream, then hands the lists to a DataTarget.
 */
package persist;

import c7.BaseHeader;

import d7.CurveSampler;
import d7.StreamReader;

import e7.DataTarget;

import java.io.IOException;
import java.util.ArrayList;

public final class SavedState implements CurveSampler
{
  public static int instanceCount = 0;
  public BaseHeader header = null;
  public ArrayList baseData = null;
  public ArrayList drawData = null;

  public SavedState() { instanceCount++; }

  public ArrayList getBaseData() { return baseData; }
  public ArrayList getDrawData() { return drawData; }

  public void applyTo(DataTarget to)
  {
    var data = baseData;
    to.setBaseData(data);
    data = drawData;
    to.setDrawData(data);
    // Dropping the references means a second applyTo passes nulls.
    baseData = null;
    drawData = null;
  }

  @Override
  public void readV2(StreamReader r) throws IOException
  {
    // The read order is header, draw data, base data, and it must match the order in which they
    // were written.
    header = (BaseHeader) r.readObject();
    drawData = (ArrayList) r.readObject();
    baseData = (ArrayList) r.readObject();
  }
}
