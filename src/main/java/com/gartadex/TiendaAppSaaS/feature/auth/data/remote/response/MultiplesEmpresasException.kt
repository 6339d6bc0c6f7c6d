/*
 * A backend error built with 409 and code MULTIPLES_EMPRESAS that carries the list of companies
 * the user belongs to.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response

import com.gartadex.TiendaAppSaaS.core.network.BackendException

class MultiplesEmpresasException(
    val empresas: List<EmpresaSeleccionResponse>
) : BackendException("El usuario pertenece a múltiples empresas", 409, "MULTIPLES_EMPRESAS")
