/*
 * Requests authorization from the credential repository to apply a discount and hands back its
 * response.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.AutorizacionRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.AutorizacionResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository

/**
 * The action string is fixed here, so callers only supply the uuid and the short code.
 */
internal suspend fun autorizarDescuento(repo: CredencialFisicaRepository, uuid: String, codigoCorto: String): AutorizacionResponse =
    repo.autorizar(AutorizacionRequest(uuid, codigoCorto, "APLICAR_DESCUENTO"))
