package com.gartadex.TiendaAppSaaS.desktop.core.crypto

import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CifradoCredencialQr

/**
 * Implementación JVM del cifrado de credencial QR; delega en [QrCryptoUtil].
 */
class CifradoCredencialQrDesktop : CifradoCredencialQr {

    override fun cifrarCredencial(username: String, uuid: String, passwordCredencial: String): String {
        return QrCryptoUtil.encryptCredencial(username, uuid, passwordCredencial)
    }
}
