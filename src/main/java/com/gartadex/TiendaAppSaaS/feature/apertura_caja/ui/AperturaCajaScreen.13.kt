package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui
