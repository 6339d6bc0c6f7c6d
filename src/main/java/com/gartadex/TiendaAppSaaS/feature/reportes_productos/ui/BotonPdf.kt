package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

/**
 * Bundles a button's own alert, a nullable alert currently being exported and a click callback.
 */
internal class BotonPdf(
    val exportandoPdf: AlertaProducto?,
    val alerta: AlertaProducto,
    val onClick: () -> Unit,
)
