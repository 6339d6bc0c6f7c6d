/*
 * Sorts ComboComponenteSyncEntity values by ascending orden, the same comparison as
 * ComboComponenteOrdenMapeoComparator, so both give identical orderings.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboComponenteSyncEntity

private class ComboComponenteOrdenSnapshotComparator : Comparator<ComboComponenteSyncEntity> {
    override fun compare(
        a: ComboComponenteSyncEntity,
        b: ComboComponenteSyncEntity
    ): Int = compareValues(a.orden, b.orden)
}
