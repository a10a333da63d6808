package app.core;

public class Constants
{
  public static final String primary = StringDecoder.decode("");
  public static final String secondary = StringDecoder.decode("");
  /** Event logged when none of a slot's units filled. */
  public static final String NO_FILL = "ad_no_fill";
  
}
