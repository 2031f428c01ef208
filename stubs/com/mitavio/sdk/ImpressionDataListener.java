// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: hears of every ad impression.
package com.mitavio.sdk;

import com.mitavio.sdk.utils.error.Error;

public interface ImpressionDataListener {
    void onImpression(Error error, ImpressionData impressionData);
}
