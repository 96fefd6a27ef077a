package com.multi.type.rcd.activity.toolbox

import com.multi.type.rcd.entity.FileListModel
import rIDZou116rIDZou740u116.G4QA4u12dG4QA4u651u12d.CiNL9u10cCiNL9ue50u10c.mAbowWu104mAbowWu37cu104_2

/**
 * 该类用于存放参数泛型对象
 */
class FileListModelCapture : mAbowWu104mAbowWu37cu104_2<FileListModel?>()
