/*
 * Orders module permission responses by the priority from each module's metadata, lowest first.
 */
package com.gartadex.TiendaAppSaaS.feature.roles.ui

import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.PermisosPorModuloResponse

/** Ordena módulos por la prioridad de su metadato. */
internal class PrioridadModuloComparator<T> : Comparator<PermisosPorModuloResponse> {
    override fun compare(a: PermisosPorModuloResponse, b: PermisosPorModuloResponse): Int {
        // For example, priorities 1 and 3 give a negative result, so a sorts before b.
        return compareValues(a.modulo.metaDe().prioridad, b.modulo.metaDe().prioridad)
    }
}
