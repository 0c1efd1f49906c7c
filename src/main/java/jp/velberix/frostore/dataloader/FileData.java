/*
 * Immutable holder of a file name with offset, linemax and lineprint values, fixed at construction
 * and only read through getters.
 */
package jp.velberix.frostore.dataloader;

public class FileData {
  final private String filename;
  final private int offset;
  final private int linemax;
  final private int lineprint;

  public FileData(String filename, int offset, int linemax, int lineprint) {
    this.filename = filename;
    this.offset = offset;
    this.linemax = linemax;
    this.lineprint = lineprint;
  }
  public String getFileName() {
    return filename;
  }
  public int getOffset() {
    return offset;
  }
  public int getLineMax() {
    return linemax;
  }
  public int getLinePrint() {
    return lineprint;
  }
}
