/*
 * Lets a shared file be copied or dragged through AWT data transfer: the paths are turned into
 * File objects once, when the object is built. A single PNG also offers an image flavor, and the
 * same esImagenUnica flag decides both which flavors are advertised and which ones getTransferData
 * serves. The image is decoded from disk with ImageIO on each request for it.
 */
package com.gartadex.TiendaAppSaaS.desktop.compartir

import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.File

import javax.imageio.ImageIO

/**
 * Envuelve un [ArchivoCompartible] como `Transferable`. Una imagen PNG suelta
 * expone también el flavor de imagen, además de la lista de archivos.
 */
internal class ArchivosTransferibles(private val archivo: ArchivoCompartible) : Transferable {

    private val files = archivo.rutas.map(::File)
    /**
     * Both conditions must hold: two PNG files, or one file of another type, only get the
     * file-list flavor.
     */
    private val esImagenUnica = archivo.mime == "image/png" && files.size == 1

    override fun getTransferDataFlavors(): Array<DataFlavor> =
        if (esImagenUnica) {
            arrayOf(DataFlavor.javaFileListFlavor, DataFlavor.imageFlavor)
        } else {
            arrayOf(DataFlavor.javaFileListFlavor)
        }

    override fun isDataFlavorSupported(flavor: DataFlavor): Boolean =
        flavor in transferDataFlavors

    override fun getTransferData(flavor: DataFlavor): Any = when {
        flavor == DataFlavor.javaFileListFlavor -> files
        flavor == DataFlavor.imageFlavor && esImagenUnica -> ImageIO.read(files.first())
        else -> throw UnsupportedFlavorException(flavor)
    }
}
