package com.gartadex.TiendaAppSaaS.core.network

import java.io.IOException

/**
 * Fallo transitorio (red/servidor) del refresco: la sesión sigue viva.
 */
class RefreshTransientException :
    IOException("Refresh no completado (red/servidor) — sesión viva")
