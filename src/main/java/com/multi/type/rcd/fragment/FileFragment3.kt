package com.multi.type.rcd.fragment

import com.multi.type.rcd.entity.FileListModel

import rIDZou116rIDZou740u116.G4QA4u12dG4QA4u651u12d.CiNL9u10cCiNL9ue50u10c.mAbowWu104mAbowWu37cu104_2

/**
 * Binds the generic base to FileListModel; no members are added here.
 */
class FileFragment3 : mAbowWu104mAbowWu37cu104_2<FileListModel>()
