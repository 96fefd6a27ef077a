package com.multi.type.rcd.util.text

import com.multi.type.rcd.entity.FileListModel

import rIDZou116rIDZou740u116.G4QA4u12dG4QA4u651u12d.CiNL9u10cCiNL9ue50u10c.mAbowWu104mAbowWu37cu104_2

/**
 * description：以 FileListModel 为泛型参数的子类
 */
class FileListRequestCallback : mAbowWu104mAbowWu37cu104_2<FileListModel>()
