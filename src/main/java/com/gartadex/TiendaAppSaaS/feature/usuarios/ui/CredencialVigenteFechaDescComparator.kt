/*
 * Orders credentials by fechaEmision in descending order, comparing the values as strings.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse

class CredencialVigenteFechaDescComparator : Comparator<CredencialFisicaListResponse> {
    override fun compare(a: CredencialFisicaListResponse, b: CredencialFisicaListResponse): Int =
        compareValues(b.fechaEmision.orEmpty(), a.fechaEmision.orEmpty())
}
