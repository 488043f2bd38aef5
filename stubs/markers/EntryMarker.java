// Stand-in for a library marker type.
package markers;

public class EntryMarker {
}
