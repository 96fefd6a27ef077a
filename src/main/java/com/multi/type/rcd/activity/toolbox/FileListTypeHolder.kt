package com.multi.type.rcd.activity.toolbox

import com.multi.type.rcd.entity.FileListModel
import rIDZou116rIDZou740u116.G4QA4u12dG4QA4u651u12d.CiNL9u10cCiNL9ue50u10c.mAbowWu104mAbowWu37cu104_2

/**
 * Holder typed to FileListModel, adding nothing to its generic base.
 */
class FileListTypeHolder : mAbowWu104mAbowWu37cu104_2<FileListModel>() {
}
