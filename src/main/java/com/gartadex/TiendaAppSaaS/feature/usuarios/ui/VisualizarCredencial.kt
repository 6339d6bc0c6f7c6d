package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialTarjetaResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse

/** Obtiene los datos de tarjeta de la credencial física del usuario. */
suspend fun visualizarCredencial(
    repo: CredencialFisicaRepository,
    u: UsuarioResumenResponse
): CredencialTarjetaResponse? = repo.obtenerTarjeta(u.usuarioEmpresaId)
