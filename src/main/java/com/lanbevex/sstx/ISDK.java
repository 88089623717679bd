package com.lanbevex.sstx;

/** The methods Unity calls on the game's activity by name. */
public interface ISDK {
    void Init();

    void Login();

    void Login(String platform);

    void ShowCenter();

    void SwitchUser();

    void LoginOut();

    void CreateRole(String roleData);

    void UpdatePlayerInfo(String infoData);

    void UpdateLevel(int level);

    void Exit();

    void Pay(String data);

    void PopupDialog(String data);

    void ShieldPush(String isShield);

    String GetNetState();
}
