/*
 * Sorts FiguraNivelJson entries by ascending orden, so orden values 3, 1, 2 come out as 1, 2, 3.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.FiguraNivelJson

private class FiguraNivelOrdenComparator : Comparator<FiguraNivelJson> {
    override fun compare(a: FiguraNivelJson, b: FiguraNivelJson): Int =
        compareValues(a.orden, b.orden)
}
