/*
 * Reads encoder delay and padding from an iTunSMPB comment frame in track metadata and keeps them
 * in two public fields. Both stay -1 until a frame with a nonzero value is found. parseMetadata()
 * walks the entries in order and stops at the first comment that parses, so later frames never
 * override it.
 */
package unnamed;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses and stores gapless information. */
public final class GaplessInfoHolder {

  public static final com.google.android.exoplayer2.metadata.id3.Id3Decoder.FramePredicate NO_OP_FRAME_PREDICATE =
      new com.google.android.exoplayer2.metadata.id3.Id3Decoder.FramePredicate() {};

  /**
   * Skips a leading space and one eight-digit hex field, then captures the next two eight-digit
   * hex fields as delay and padding.
   */
  private static final Pattern GAPLESS_PATTERN =
      Pattern.compile("^ [0-9a-fA-F]{8} ([0-9a-fA-F]{8}) ([0-9a-fA-F]{8})");

  public int encoderDelay = -1;
  public int encoderPadding = -1;

  /**
   * Parses and stores gapless info if it exists
   * @param metadata A {@link Metadata} object
   * @return True if new gapless info was parsed
   */
  public boolean parseMetadata(Metadata metadata) {
    for (int i = 0; i < metadata.length(); i++) {
      Metadata.Entry entry = metadata.get(i);
      if (entry instanceof CommentFrame) {
        CommentFrame commentFrame = (CommentFrame) entry;
        if (parseComment(commentFrame.description, commentFrame.text)) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean parseComment(String name, String data) {
    if ("iTunSMPB".equals(name)) {
      Matcher matcher = GAPLESS_PATTERN.matcher(data);
      if (matcher.find()) {
        try {
          // Eight hex digits above 7FFFFFFF overflow an int and throw, which the catch below
          // treats as no info.
          int encoderDelay = Integer.parseInt(matcher.group(1), 16);
          int encoderPadding = Integer.parseInt(matcher.group(2), 16);
          // A pair of zeros counts as no info and leaves the fields unchanged. For example,
          // captures 00000210 and 00000000 give delay 528 and padding 0.
          if (encoderDelay > 0 || encoderPadding > 0) {
            this.encoderDelay = encoderDelay;
            this.encoderPadding = encoderPadding;
            return true;
          }
        } catch (NumberFormatException e) {
          // Do nothing.
        }
      }
    }
    return false;
  }

  public boolean hasGaplessInfo() {
    return encoderDelay != -1 && encoderPadding != -1;
  }
}
