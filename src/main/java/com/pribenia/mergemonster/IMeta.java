package com.pribenia.mergemonster;

//元数据标记接口
public interface IMeta{
}
