package com.gartadex.TiendaAppSaaS.feature.cliente.ui
