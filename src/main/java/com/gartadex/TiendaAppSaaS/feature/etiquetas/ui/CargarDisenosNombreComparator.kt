/*
 * Orders PlantillaEtiquetaGuardada values by nombre case-insensitively; lowercasing with
 * Locale.ROOT keeps the order independent of the device's default locale.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.PlantillaEtiquetaGuardada

import java.util.Locale

class CargarDisenosNombreComparator : Comparator<PlantillaEtiquetaGuardada> {
    override fun compare(a: PlantillaEtiquetaGuardada, b: PlantillaEtiquetaGuardada): Int =
        compareValues(a.nombre.lowercase(Locale.ROOT), b.nombre.lowercase(Locale.ROOT))
}
