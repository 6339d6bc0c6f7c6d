/*
 * Sorts ComboNivelSyncEntity values by ascending orden; equal orden compares as zero, so stable
 * sorts keep input order.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboNivelSyncEntity

private class ComboNivelOrdenComparator : Comparator<ComboNivelSyncEntity> {
    override fun compare(a: ComboNivelSyncEntity, b: ComboNivelSyncEntity): Int =
        compareValues(a.orden, b.orden)
}
