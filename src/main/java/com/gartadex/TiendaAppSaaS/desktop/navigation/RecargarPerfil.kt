/*
 * Reloads the session profile when the locally saved photo name differs from the token's.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.core.imagen.FotoPerfilLocal
import com.gartadex.TiendaAppSaaS.feature.perfil.ui.PerfilViewModel

internal suspend fun recargarPerfil(
    usuarioId: Long?,
    nombreFotoToken: String?,
    fotoLocal: FotoPerfilLocal?,
    perfilSesion: PerfilViewModel,
) {
    // Without a user or a photo name there is nothing to compare.
    if (usuarioId == null || nombreFotoToken == null) return
    // A null fotoLocal gives null, which never equals the non-null token, so the profile reloads.
    if (fotoLocal?.nombreGuardado(usuarioId) != nombreFotoToken) perfilSesion.cargarPerfil()
}
