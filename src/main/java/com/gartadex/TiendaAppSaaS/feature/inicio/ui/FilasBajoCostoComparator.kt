/*
 * Sorts VentaBajoCostoProducto rows ascending by approximate perdidaQ; unreadable values sort as
 * 0.0.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoProducto

private fun FilasBajoCostoComparator() = compareBy<VentaBajoCostoProducto> { it.perdidaQ.aproximado() }
