@file:JvmName("DescargaImagenesCatalogoKt")

package com.gartadex.TiendaAppSaaS.desktop.feature.producto.imagenes

import com.gartadex.TiendaAppSaaS.core.imagen.imagenesEnEquipo
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.ProductoDescargaRef

/** Las URLs de un producto (icono y full), sin las nulas. */
fun ProductoDescargaRef.urls(): List<String> = listOfNotNull(urlImagenThumb, urlImagenFull)

/**
 * True si el producto tiene imágenes y todas ya están en el equipo.
 * Un producto sin imagen no cuenta como en el equipo.
 */
fun ProductoDescargaRef.enEquipo(): Boolean = urls().let { it.isNotEmpty() && imagenesEnEquipo(it) }
