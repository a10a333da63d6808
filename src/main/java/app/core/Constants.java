package app.core;

public class Constants
{
  public static final String primary = StringDecoder.decode("");
  public static final String secondary = StringDecoder.decode("");
  
}
