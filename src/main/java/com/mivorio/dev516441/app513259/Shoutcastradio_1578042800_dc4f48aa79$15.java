/*
 * Receives stream metadata for one audio item on behalf of the outer instance: each metadata
 * callback is passed, together with the item, to the outer class's static access$3100, and a
 * status callback with code -3 or -1 stores the reported content type in the outer's
 * streamContentType field.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042800_dc4f48aa79$15
        implements StreamMetadataFetcher.Listener

{

    final Shoutcastradio_1578042800_dc4f48aa79 outer;

    final AudioItem item;


    Shoutcastradio_1578042800_dc4f48aa79$15(Shoutcastradio_1578042800_dc4f48aa79 shoutcastradio_1578042800_dc4f48aa, AudioItem audioitem)
    {
        outer = shoutcastradio_1578042800_dc4f48aa;
        item = audioitem;
    }


    @Override
    public final void onMetadata(StreamMetadata trackinfo)
    {
        Shoutcastradio_1578042800_dc4f48aa79.access$3100(outer, item, trackinfo);
    }


    @Override
    public final void onStatus(String contenttype, int statuscode)
    {
        // Only these two status codes carry a content type worth keeping
        if (statuscode == -3 || statuscode == -1)
            outer.streamContentType = contenttype;
    }
}
