/*
 * Delegates this saved-session predicate straight to the view model's vigente member.
 */
package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada

internal class VigenteLocal(
    private val model: CambioEmpresaViewModel,
) : (SesionGuardada) -> Boolean by model::vigente
