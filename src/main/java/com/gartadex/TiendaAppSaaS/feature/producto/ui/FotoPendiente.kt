package com.gartadex.TiendaAppSaaS.feature.producto.ui

/** Una foto aún no subida, junto con el [DestinoFoto] al que va. */
class FotoPendiente(val bytes: ByteArray, val destino: DestinoFoto)
