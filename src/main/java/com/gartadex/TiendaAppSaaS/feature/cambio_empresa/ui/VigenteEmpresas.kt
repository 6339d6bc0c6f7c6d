/*
 * Wraps the view model's vigente member as a predicate over saved sessions.
 */
package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada

internal class VigenteEmpresas(
    private val model: CambioEmpresaViewModel,
) : (SesionGuardada) -> Boolean by model::vigente
