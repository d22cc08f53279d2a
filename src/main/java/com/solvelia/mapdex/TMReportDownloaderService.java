/*
 * A concrete service class that restart calls name; it adds nothing to its base.
 */
package com.solvelia.mapdex;

import com.solvelia.android.library.services.SolveliaReportDownloaderService;

public class TMReportDownloaderService extends SolveliaReportDownloaderService {
}
