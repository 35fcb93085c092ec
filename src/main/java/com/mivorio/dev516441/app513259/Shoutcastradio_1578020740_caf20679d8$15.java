/*
 * A listener for one AudioItem that passes stream metadata back to the outer object through
 * access$3100 and keeps the message text for status codes -1 and -3.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578020740_caf20679d8$15 implements StreamMetadataTask.Listener
{
    final Shoutcastradio_1578020740_caf20679d8 outer;
    final AudioItem item;

    Shoutcastradio_1578020740_caf20679d8$15(final Shoutcastradio_1578020740_caf20679d8 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onMetadata(final StreamMetadata metadata) {
        Shoutcastradio_1578020740_caf20679d8.access$3100(outer, item, metadata);
    }

    @Override
    public final void onStatus(final String message, int n) {
        // Other codes are ignored, so streamStatusMessage keeps its last value.
        switch (n) {
            case -1:
            case -3: {
                outer.streamStatusMessage = message;
                break;
            }
        }
    }
}
